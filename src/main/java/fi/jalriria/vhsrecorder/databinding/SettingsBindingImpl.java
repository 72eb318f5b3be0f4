/*
 * Turns four nullable Boolean settings into view state on the settings screen: the visibility of
 * the settings scroll view, the overlay layout and the grant-permissions button, plus the record
 * button's drawable. Each setter stores its value, ORs its bit into a shared dirty mask under the
 * object lock, notifies listeners and asks for a rebind. executeBindings later takes and clears
 * the mask and refreshes only the views whose mask overlaps it. Setters may run several times
 * before a pass, and since their bits accumulate, one pass applies them all.
 */
package fi.jalriria.vhsrecorder.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import fi.jalriria.vhsrecorder.R;
import fi.jalriria.vhsrecorder.BindingIds;
import fi.jalriria.vhsrecorder.ViewTextUtils;

public class SettingsBindingImpl extends SettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the array mapBindings returns. Slot 0 is the root, and slots 1
        // to 3 are absent here; they hold the record button, the scroll view and the overlay
        // layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.texture_view, 4);
        sViewsWithIds.put(R.id.gallery_button, 5);
        sViewsWithIds.put(R.id.resolution_spinner, 6);
        sViewsWithIds.put(R.id.fps_spinner, 7);
        sViewsWithIds.put(R.id.include_overlay, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.grant_permissions_button, 10);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.ScrollView settingsScrollView;
    @NonNull
    private final android.widget.LinearLayout overlayLayout;

    public SettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the size of the view array, covering slots 0 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Spinner) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.Button) bindings[10]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Spinner) bindings[6]
            , (android.view.TextureView) bindings[4]
            , (android.support.v7.widget.Toolbar) bindings[9]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.settingsScrollView = (android.widget.ScrollView) bindings[2];
        this.settingsScrollView.setTag(null);
        this.overlayLayout = (android.widget.LinearLayout) bindings[3];
        this.overlayLayout.setTag(null);
        // Only the four views read from slots 0 to 3 have their tags cleared; the views mapped by
        // id are not touched here.
        this.recordButton.setTag(null);
        setRootTag(root);
        // Runs after every view field is assigned, so the first pass never meets a null view. It
        // marks all four groups dirty through the 0x8 bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the "rebind everything" bit, and it is part of all four masks. Example:
                // 0x8 & 0x9, 0x8 & 0xa, 0x8 & 0xc and 0x8 & 0x408 are all non-zero, so every view
                // is refreshed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches a variable id to its typed setter. An unknown id returns false and changes
        // nothing, and a value that is not a Boolean fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BindingIds.recording == variableId) {
            setRecording((Boolean) variable);
        }
        else if (BindingIds.overlayHidden == variableId) {
            setOverlayHidden((Boolean) variable);
        }
        else if (BindingIds.settingsVisible == variableId) {
            setSettingsVisible((Boolean) variable);
        }
        else if (BindingIds.grantPermissionsVisible == variableId) {
            setGrantPermissionsVisible((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecording(@Nullable Boolean Recording) {
        this.recording = Recording;
        synchronized(this) {
            // Each setter ORs in its own bit (recording 0x1, overlayHidden 0x2, settingsVisible
            // 0x4, grantPermissionsVisible 0x400), so several changes before one rebind are all
            // applied.
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged informs observers of this binding; requestRebind then schedules
        // executeBindings, which reads the field stored above.
        notifyPropertyChanged(BindingIds.recording);
        super.requestRebind();
    }
    @Override
    public void setOverlayHidden(@Nullable Boolean OverlayHidden) {
        this.overlayHidden = OverlayHidden;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingIds.overlayHidden);
        super.requestRebind();
    }
    @Override
    public void setSettingsVisible(@Nullable Boolean SettingsVisible) {
        this.settingsVisible = SettingsVisible;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingIds.settingsVisible);
        super.requestRebind();
    }
    @Override
    public void setGrantPermissionsVisible(@Nullable Boolean GrantPermissionsVisible) {
        this.grantPermissionsVisible = GrantPermissionsVisible;
        synchronized(this) {
            // grantPermissionsVisible uses bit 0x400 because bits 0x10 to 0x200 are taken by the
            // branch flags of the other three values, as the flag mapping below lists.
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(BindingIds.grantPermissionsVisible);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the mask under the lock. A setter that runs after this point sets
            // its bit again, so its change is applied by a later pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so every view updated in this pass sees the same
        // value even if a setter runs meanwhile.
        java.lang.Boolean recording = this.recording;
        java.lang.Boolean overlayHidden = this.overlayHidden;
        java.lang.Boolean settingsVisible = this.settingsVisible;
        java.lang.Boolean grantPermissionsVisible = this.grantPermissionsVisible;
        int grantPermissionsVisibility = 0;
        boolean grantPermissionsVisibleValue = false;
        int settingsVisibility = 0;
        boolean valueOverlayHidden = false;
        int overlayVisibility = 0;
        boolean recordingValue = false;
        android.graphics.drawable.Drawable recordButtonDrawable = null;
        boolean settingsVisibleValue = false;

        // Mask 0x9 is the recording bit plus the full-rebind bit. A null recording unboxes to
        // false and picks ic_adjust_black_24dp, while true picks ic_brightness_1_black_24dp.
        if ((dirtyFlags & 0x9L) != 0) {



                // read recording
                recordingValue = ViewDataBinding.safeUnbox(recording);
            if((dirtyFlags & 0x9L) != 0) {
                if(recordingValue) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // read recording ? @drawable/ic_brightness_1_black_24dp : @drawable/ic_adjust_black_24dp
                recordButtonDrawable = recordingValue ? getDrawableFromResource(recordButton, R.drawable.ic_brightness_1_black_24dp) : getDrawableFromResource(recordButton, R.drawable.ic_adjust_black_24dp);
        }
        // Mask 0xa is overlayHidden plus full rebind. True hides the overlay with GONE, while
        // false or null leaves it VISIBLE.
        if ((dirtyFlags & 0xaL) != 0) {



                // read overlayHidden
                valueOverlayHidden = ViewDataBinding.safeUnbox(overlayHidden);
            if((dirtyFlags & 0xaL) != 0) {
                if(valueOverlayHidden) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read valueOverlayHidden ? View.GONE : View.VISIBLE
                overlayVisibility = valueOverlayHidden ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // Mask 0xc is settingsVisible plus full rebind. Only true shows the scroll view; false or
        // null makes it GONE.
        if ((dirtyFlags & 0xcL) != 0) {



                // read settingsVisible
                settingsVisibleValue = ViewDataBinding.safeUnbox(settingsVisible);
            if((dirtyFlags & 0xcL) != 0) {
                if(settingsVisibleValue) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read settingsVisible ? View.VISIBLE : View.GONE
                settingsVisibility = settingsVisibleValue ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // 0x408 = grantPermissionsVisible bit | full-rebind bit. A null grantPermissionsVisible
        // unboxes to false, so the grant button is GONE.
        if ((dirtyFlags & 0x408L) != 0) {



                // read grantPermissionsVisible
                grantPermissionsVisibleValue = ViewDataBinding.safeUnbox(grantPermissionsVisible);
            if((dirtyFlags & 0x408L) != 0) {
                if(grantPermissionsVisibleValue) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read grantPermissionsVisible ? View.VISIBLE : View.GONE
                grantPermissionsVisibility = grantPermissionsVisibleValue ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Views are touched only when their mask overlaps the snapshot. Example: after only
        // setSettingsVisible(true), dirtyFlags is 0x4. Since 0x4 & 0xc is non-zero, the scroll
        // view becomes VISIBLE, while 0x4 & 0xa, 0x4 & 0x408 and 0x4 & 0x9 are zero, so the other
        // three views keep their state.
        if ((dirtyFlags & 0xcL) != 0) {

            this.settingsScrollView.setVisibility(settingsVisibility);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            this.overlayLayout.setVisibility(overlayVisibility);
        }
        if ((dirtyFlags & 0x408L) != 0) {

            this.grantPermissionsButton.setVisibility(grantPermissionsVisibility);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // The drawable passed here was assigned in the 0x9 block above, which runs under the
            // same mask, and it goes through ViewTextUtils.setImageDrawable.
            ViewTextUtils.setImageDrawable(this.recordButton, recordButtonDrawable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): recording
        flag 1 (0x2L): overlayHidden
        flag 2 (0x4L): settingsVisible
        flag 3 (0x8L): null
        flag 4 (0x10L): overlayHidden ? View.GONE : View.VISIBLE
        flag 5 (0x20L): overlayHidden ? View.GONE : View.VISIBLE
        flag 6 (0x40L): recording ? @drawable/ic_brightness_1_black_24dp : @drawable/ic_adjust_black_24dp
        flag 7 (0x80L): recording ? @drawable/ic_brightness_1_black_24dp : @drawable/ic_adjust_black_24dp
        flag 8 (0x100L): settingsVisible ? View.VISIBLE : View.GONE
        flag 9 (0x200L): settingsVisible ? View.VISIBLE : View.GONE
        flag 10 (0x400L): grantPermissionsVisible
        flag 11 (0x800L): grantPermissionsVisible ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): grantPermissionsVisible ? View.VISIBLE : View.GONE
    flag mapping end*/
}
