/*
 * Declares the settings screen's eight views and its four state variables for a subclass that maps
 * a layout onto them. The views arrive once through the constructor and are final. The variables
 * are protected fields that the subclass setters write and mark dirty, and the getters here read
 * them back. There is no getter for overlayHidden, so callers can set it but cannot read it
 * through this type.
 */
package fi.jalriria.vhsrecorder.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

/**
 * Generated holder for the settings layout's views plus four nullable Boolean variables. The
 * subclass turns each variable into a visibility or a drawable.
 */
public abstract class SettingsBinding extends ViewDataBinding {
  @NonNull
  public final Spinner fpsSpinner;

  @NonNull
  public final ImageView galleryButton;

  @NonNull
  public final Button grantPermissionsButton;

  @NonNull
  public final CheckBox includeOverlay;

  @NonNull
  public final ImageView recordButton;

  @NonNull
  public final Spinner resolutionSpinner;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Each of these may be null; the subclass treats a null as false when it turns the value into a
   * view property.
   */
  @Bindable
  protected Boolean recording;

  @Bindable
  protected Boolean overlayHidden;

  @Bindable
  protected Boolean settingsVisible;

  @Bindable
  protected Boolean grantPermissionsVisible;

  /**
   * The view parameters are matched by position, so their order must agree with the order in which
   * the subclass passes entries of its mapped view array.
   */
  protected SettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Spinner fpsSpinner, ImageView galleryButton, Button grantPermissionsButton,
      CheckBox includeOverlay, ImageView recordButton, Spinner resolutionSpinner,
      TextureView textureView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fpsSpinner = fpsSpinner;
    this.galleryButton = galleryButton;
    this.grantPermissionsButton = grantPermissionsButton;
    this.includeOverlay = includeOverlay;
    this.recordButton = recordButton;
    this.resolutionSpinner = resolutionSpinner;
    this.textureView = textureView;
    this.toolbar = toolbar;
  }

  /**
   * Returns whatever was last set, including null, not the unboxed value the views show.
   */
  public Boolean getRecording() {
    return this.recording;
  }

  public abstract void setRecording(Boolean recording);

  public Boolean getSettingsVisible() {
    return this.settingsVisible;
  }

  public abstract void setOverlayHidden(Boolean overlayHidden);

  public abstract void setSettingsVisible(Boolean settingsVisible);

  public Boolean getGrantPermissionsVisible() {
    return this.grantPermissionsVisible;
  }

  public abstract void setGrantPermissionsVisible(Boolean grantPermissionsVisible);
}
