package fi.jalriria.vhsrecorder;

/**
 * Generated ids of the variables that the binding layouts declare.
 */
public class BindingIds {
  public static final int grantPermissionsVisible = 1;

  public static final int level = 2;

  public static final int overlayHidden = 3;

  public static final int recording = 4;

  public static final int settingsVisible = 5;
}
