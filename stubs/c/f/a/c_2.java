// Stand-in for the maker's promoted-apps client (not the real library): one promoted app.
package c.f.a;

public class c_2 {
    public String name;
    public String packageName;
    public String iconUrl;
}
