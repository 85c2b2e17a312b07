// Stand-in for the maker's promoted-apps client (not the real library): the server's answer.
package c.f.a;

import java.util.List;

public class d_2 {
    public List<c_2> apps;

    public List<c_2> a() {
        return apps;
    }
}
