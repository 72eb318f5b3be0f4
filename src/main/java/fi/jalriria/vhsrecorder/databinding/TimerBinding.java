/*
 * Holds the timer layout's title and value text views and a nullable Long level, which the
 * subclass renders into the title text. The subclass's setLevel stores the level and schedules the
 * rebind.
 */
package fi.jalriria.vhsrecorder.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

public abstract class TimerBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  @Bindable
  protected Long level;

  protected TimerBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView titleText,
      TextView valueText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.valueText = valueText;
  }

  public abstract void setLevel(Long level);
}
