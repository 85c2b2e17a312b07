// Stand-in for the image-picker library's callback (not the real library), under the name the
// app calls.
package c.c.a.a.e;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface b_2 {
    void a(List<ChosenImage> list);

    void onError(String message);
}
