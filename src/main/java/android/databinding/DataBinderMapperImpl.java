/*
 * Picks the generated binding class for an inflated layout by comparing its resource id, and
 * builds that binding over the given root view and component.
 */
package android.databinding;

import android.view.View;

import fi.jalriria.vhsrecorder.R;
import fi.jalriria.vhsrecorder.databinding.PreviewBindingImpl;
import fi.jalriria.vhsrecorder.databinding.SettingsBindingImpl;
import fi.jalriria.vhsrecorder.databinding.TimerBindingImpl;

/**
 * Generated map from each binding layout of the app to its binding class.
 */
class DataBinderMapperImpl {

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_vhs) {
            return new SettingsBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.timer) {
            return new TimerBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.preview) {
            return new PreviewBindingImpl(bindingComponent, view);
        }
        // Any other layout id falls through to null, so there is no binding for it.
        return null;
    }
}
