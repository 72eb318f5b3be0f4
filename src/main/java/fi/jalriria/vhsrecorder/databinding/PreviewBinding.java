/*
 * Holds the preview layout's progress bar and texture view for a binding with no variables; the
 * subclass constructor passes both views in, and they stay fixed for the binding's life.
 */
package fi.jalriria.vhsrecorder.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;

public abstract class PreviewBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextureView textureView;

  protected PreviewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progress, TextureView textureView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progress = progress;
    this.textureView = textureView;
  }
}
