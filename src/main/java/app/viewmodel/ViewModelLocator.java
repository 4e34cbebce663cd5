/*
 * Looks up instances by class through one y0_2, built at class load from ViewModelFactoryList's
 * factories. The lookup result may be null.
 */
package app.viewmodel;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import u.x0_2;
import u.y0_2;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class ViewModelLocator {
    @NonNull
    private static final y0_2 factory = new y0_2(ViewModelFactoryList.createFactories());

    @Nullable
    public static <T extends x0_2> T getViewModel(@NonNull Class<T> clazz) {
        return factory.b(clazz);
    }
}
