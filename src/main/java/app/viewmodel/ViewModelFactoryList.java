/*
 * Builds the ordered factory list for ViewModelLocator. ConditionalFactory goes first when its
 * isSupported check passes, then DefaultFactory, whose check always passes, so the list is never
 * empty.
 */
package app.viewmodel;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

import u.x0_2;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class ViewModelFactoryList {

    @NonNull
    static List<x0_2> createFactories() {
        List<x0_2> factories = new ArrayList<>();

        if (ConditionalFactory.isSupported()) {
            factories.add(new ConditionalFactory());
        }
        if (DefaultFactory.isSupported()) {
            factories.add(new DefaultFactory());
        }
        return factories;
    }

}
