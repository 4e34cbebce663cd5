/*
 * Stand-in for MaterialStepperView's moe.feng.common.stepperview.IStepperAdapter (the library is not
 * served on Maven Central): the steps a VerticalStepperView shows.
 */
package moe.feng.common.stepperview;

import android.content.Context;
import android.view.View;

public interface IStepperAdapter {

    CharSequence getTitle(int index);

    CharSequence getSummary(int index);

    int size();

    View onCreateCustomView(int index, Context context, VerticalStepperItemView parent);

    void onShow(int index);

    void onHide(int index);
}
