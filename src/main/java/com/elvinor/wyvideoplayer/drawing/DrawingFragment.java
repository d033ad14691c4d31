/*
 * Shows a captured video frame full screen so the user can draw on it, erase marks, and save the
 * result. newInstance must supply the video view before onCreate runs. onCreate uses it to turn
 * off orientation handling, hide the player controls and capture the bitmap. onViewCreated then
 * attaches the layout straight to the activity's decor root and builds three reusable pop-up
 * dialogs: tool, colour and thickness. Each choice in these dialogs is forwarded to the
 * DrawingImageView. exitFromDrawing undoes the onCreate steps in reverse, and both back presses
 * and onDestroy reach it.
 */
package com.elvinor.wyvideoplayer.drawing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.elvinor.wyvideoplayer.R;
import com.elvinor.wyvideoplayer.interfaces.backhandler.BackHandledDialog;
import com.elvinor.wyvideoplayer.utils.OrientationManager;
import com.elvinor.wyvideoplayer.utils.WyVideoUtils;
import com.elvinor.wyvideoplayer.videoControls.BottomViewHideShowFadeAnimation;
import com.elvinor.wyvideoplayer.widget.ElvinorVideoView;

/**
 * Dialog drawing Fragment
 */
public class DrawingFragment extends BackHandledDialog {

    /**
     * Passed as the duration of every toolbar show and hide animation started by showMenu and
     * hideMenu.
     */
    public static final int ANIMATION_DURATION = 600;
    private DrawingImageView capturedImageView;
    private ImageButton buttonColor;
    private ImageButton buttonDrawDelete;
    private View mainView;
    private ImageButton btnChooseWhite;
    private ImageButton btnChooseBlack;
    private ImageButton btnChooseRed;
    private ImageButton btnChooseYellow;
    private ImageButton btnThickness;
    private Dialog dialogColor;
    private Dialog dialogThickness;
    private Bitmap capturedImage;
    private ElvinorVideoView mVideoView;
    private View drawToolbar;
    private ImageButton btnHideToolbar;
    /**
     * Fills the decor root when setFullScreen adds the inflated layout there, so the drawing
     * surface covers the whole window.
     */
    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Request WRITE permission
    ActivityResultLauncher<String> activityResult = null;
    /**
     * Like the other two dialogs, this one is built once in onViewCreated and only shown
     * afterwards, so the selected state of its buttons persists between openings.
     */
    private Dialog dialogDrawDelete;

    /**
     * Required Empty public constructor
     */
    public DrawingFragment() {
        // Required empty public constructor
    }

    /**
     * The video view is kept in a field rather than in fragment arguments, so only an instance
     * made by this method has it.
     */
    public static DrawingFragment newInstance(ElvinorVideoView mVideoView) {
        DrawingFragment fragment = new DrawingFragment();
        fragment.mVideoView = mVideoView;
        return fragment;
    }

    /**
     * Every back press leaves drawing mode and reports the press as handled by returning true.
     */
    @Override
    public boolean onBackPressed() {
        exitFromDrawing();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate because an activity-result launcher has to be registered before
        // the fragment is started; the launcher is later handed to saveBitmap.
        activityResult = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isGranted) -> {
            if (isGranted) {
                Log.d("DrawingFragment", "Granted");
            } else {
                Log.d("DrawingFragment", "Not Granted");
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        // Without a video view, the orientation manager, the controls and the captured bitmap are
        // all left untouched.
        if (mVideoView != null) {
            if (mVideoView.getChangeScreenModeListener() != null)
                mVideoView.getChangeScreenModeListener().setOrientationManagerEnabled(false);
            mVideoView.getElvinorControls().hideForDrawing();
            // The frame captured here is what setFullScreen later puts into the DrawingImageView.
            capturedImage = mVideoView.getBitmap();
        }
        // With showsDialog off, the DialogFragment creates no Dialog window of its own, which is
        // why setFullScreen adds the view to the decor root by hand.
        setShowsDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_drawing, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: setFullScreen assigns buttonColor, btnHideToolbar, drawToolbar and
        // capturedImageView, and createColorDialog, showMenu and the dialog listeners all use
        // those fields.
        setFullScreen(view);
        initializeDialogsMenu();
        showMenu();
    }

    private void initializeDialogsMenu() {
        createDrawDeleteDialog();
        createColorDialog();
        createThicknessDialog();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setFullScreen(View view) {

        drawToolbar = view.findViewById(R.id.toolbar);
        capturedImageView = (DrawingImageView) view.findViewById(R.id.capturedImage);
        // The video view is passed along with the bitmap, so this call also fails if newInstance
        // was bypassed.
        capturedImageView.setImageBitmap(capturedImage, mVideoView);
        ImageButton saveButton = (ImageButton) view.findViewById(R.id.save);
        btnHideToolbar = view.findViewById(R.id.hideKeyBoard);
        RelativeLayout btnHideToolbarLayout = view.findViewById(R.id.hideKeyBoardLayout);
        RelativeLayout btnExitDrawing = view.findViewById(R.id.closeLayout);
        btnHideToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the toolbar's current visibility, so which branch runs depends
                // on the visibility left by the last show or hide animation.
                if (drawToolbar.getVisibility() == View.VISIBLE)
                    hideMenu();
                else
                    showMenu();
            }
        });

        ImageButton btnExit = view.findViewById(R.id.close);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFromDrawing();
            }
        });

        // In reversed landscape, the close button gets a start margin the size of the navigation
        // bar. In landscape, the hide-toolbar button gets an end margin instead. Other
        // orientations get no margin, nor does a video view without a screen-mode listener. The
        // casts need both layouts to sit in a FrameLayout.
        if (WyVideoUtils.hasNavBar(getActivity()) && mVideoView.getChangeScreenModeListener() != null) {
            if (mVideoView.getChangeScreenModeListener().getScreenOrientation() == OrientationManager.ScreenOrientation.REVERSED_LANDSCAPE) {
                FrameLayout.LayoutParams closeLayoutParams = (FrameLayout.LayoutParams) btnExitDrawing.getLayoutParams();
                closeLayoutParams.setMarginStart(WyVideoUtils.GetNavigationBarSize(getContext()));
                btnExitDrawing.setLayoutParams(closeLayoutParams);
            } else if (mVideoView.getChangeScreenModeListener().getScreenOrientation() == OrientationManager.ScreenOrientation.LANDSCAPE) {
                FrameLayout.LayoutParams closeLayoutParams = (FrameLayout.LayoutParams) btnHideToolbarLayout.getLayoutParams();
                closeLayoutParams.setMarginEnd(WyVideoUtils.GetNavigationBarSize(getContext()));
                btnHideToolbarLayout.setLayoutParams(closeLayoutParams);
            }
        }


        btnThickness = view.findViewById(R.id.thickness);
        btnThickness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThicknessMenu(v);
            }
        });

        // This button is looked up inside the toolbar, while its siblings come from the whole
        // view; setButtonsChooseColorMenu later recolours it to show the current brush colour.
        buttonColor = (ImageButton) drawToolbar.findViewById(R.id.colorMenu);
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorMenu(v);
            }
        });

        buttonDrawDelete = view.findViewById(R.id.tool);
        buttonDrawDelete.setOnClickListener(v -> openDrawDeleteMenu(v));
        // A view can have only one parent, and addView throws if the view is already attached. The
        // view is therefore detached from the container it was inflated for before it is moved.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);

        ((ViewGroup) getActivity()
                .getWindow()
                .getDecorView()
                .getRootView())
                .addView(view, params);


        saveButton.setOnClickListener(v -> saveImage());
        // Kept so that exitFromDrawing can remove this same view from the decor root and the
        // snackbar has an anchor.
        mainView = view;
    }

    private void saveImage() {
        // The fragment and the permission launcher registered in onCreate go to the image view,
        // and the confirmation snackbar follows as soon as this call returns.
        capturedImageView.saveBitmap(this, activityResult);
        Snackbar snackBar = Snackbar.make(mainView, getResources().getString(R.string.ImageSaved), Snackbar.LENGTH_SHORT).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
            }
        });
        snackBar.show();
    }

    private void showMenu() {
        // While the toolbar is shown, the toggle shows the hide icon; hideMenu swaps it for the
        // show icon.
        btnHideToolbar.setImageDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.keyboard_hide));
        drawToolbar.startAnimation(new BottomViewHideShowFadeAnimation(drawToolbar, true, ANIMATION_DURATION));
    }

    private void hideMenu() {
        btnHideToolbar.setImageDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.show_keyboard));
        drawToolbar.startAnimation(new BottomViewHideShowFadeAnimation(drawToolbar, false, ANIMATION_DURATION));
    }

    private void openThicknessMenu(View v) {
        // Only shows the dialog built in initializeDialogsMenu; the clicked view is not used.
        dialogThickness.show();
    }

    private void openDrawDeleteMenu(View v) {
        dialogDrawDelete.show();
    }

    private void openColorMenu(View v) {
        dialogColor.show();
    }

    private void createColorDialog() {
        // Like the other two pop-ups, this dialog gets a transparent window background and a
        // translucent navigation flag, so only its layout content is drawn over the image.
        dialogColor = new Dialog(getActivity(), R.style.TranslucentDialog);
        dialogColor.setCancelable(true);
        dialogColor.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogColor.setContentView(R.layout.draw_choose_color);
        dialogColor.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        btnChooseBlack = dialogColor.findViewById(R.id.choose_black);
        btnChooseWhite = dialogColor.findViewById(R.id.choose_white);
        btnChooseRed = dialogColor.findViewById(R.id.choose_red);
        btnChooseYellow = dialogColor.findViewById(R.id.choose_yellow);

        btnChooseBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each swatch sets the brush colour and updates the swatch highlights first, then
                // closes the dialog.
                setSelectedColor(v, R.color.drawColorBlack);
                dialogColor.cancel();
            }
        });

        btnChooseWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedColor(v, R.color.drawColorWhite);
                dialogColor.cancel();
            }
        });

        btnChooseRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedColor(v, R.color.drawColorRed);
                dialogColor.cancel();
            }
        });

        btnChooseYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedColor(v, R.color.drawColorYellow);
                dialogColor.cancel();
            }
        });

        // Before any choice, this paints every swatch and gives the toolbar colour button yellow;
        // the brush colour in the image view is not set here.
        setButtonsChooseColorMenu(R.color.drawColorYellow);
    }

    private void createThicknessDialog() {
        dialogThickness = new Dialog(getActivity(), R.style.TranslucentDialog);
        dialogThickness.setCancelable(true);
        dialogThickness.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogThickness.setContentView(R.layout.draw_choose_thickeness);

        dialogThickness.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        ImageButton btnChooseBig = dialogThickness.findViewById(R.id.choose_big);
        ImageButton btnChooseMedium = dialogThickness.findViewById(R.id.choose_medium);
        ImageButton btnChooseSmall = dialogThickness.findViewById(R.id.choose_small);

        btnChooseBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stroke widths are 16 for big, 10 for medium and 4 for small, each paired with
                // the toolbar icon of matching size.
                setSelectedThickness(v, 16f, R.drawable.draw_stroke_big);
                dialogThickness.cancel();
            }
        });

        btnChooseMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedThickness(v, 10f, R.drawable.draw_stroke_med);
                dialogThickness.cancel();
            }
        });

        btnChooseSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedThickness(v, 4f, R.drawable.draw_stroke_small);
                dialogThickness.cancel();
            }
        });

        // Sizes the three dots so that they differ before the user picks anything.
        setButtonSrcSize(dialogThickness.findViewById(R.id.dialog_thickness));
    }

    /**
     * Only direct ImageButton children are handled, and each one's drawable must be a
     * GradientDrawable or the cast throws. Its size is set by id to the value WyVideoUtils.getDp
     * returns for 32, 16 or 8, so choose_big gets a getDp(32) square. Any other ImageButton gets
     * size 0.
     */
    private void setButtonSrcSize(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ImageButton) {
                ImageButton child = (ImageButton) viewGroup.getChildAt(i);
                GradientDrawable gdDefault =
                        (GradientDrawable) child.getDrawable().mutate();
                int roundRadius = 0;
                if (child.getId() == R.id.choose_big) {
                    roundRadius = WyVideoUtils.getDp(getActivity(), 32);
                } else if (child.getId() == R.id.choose_medium) {
                    roundRadius = WyVideoUtils.getDp(getActivity(), 16);
                } else if (child.getId() == R.id.choose_small) {
                    roundRadius = WyVideoUtils.getDp(getActivity(), 8);
                }
                gdDefault.setSize(roundRadius, roundRadius);
                child.setImageDrawable(gdDefault);
            }
        }
    }

    private void createDrawDeleteDialog() {
        dialogDrawDelete = new Dialog(getActivity(), R.style.TranslucentDialog);
        dialogDrawDelete.setCancelable(true);
        dialogDrawDelete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDrawDelete.setContentView(R.layout.draw_choose_draw_delete);

        dialogDrawDelete.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        ImageButton btnChooseEraser = dialogDrawDelete.findViewById(R.id.eraser);

        btnChooseEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturedImageView.setEraseMode(true);
                // The selection highlight moves to the eraser, and the toolbar tool icon switches
                // so it shows the active mode.
                setSelectedState(v);
                buttonDrawDelete.setImageDrawable(getResources().getDrawable(R.drawable.drawing_eraser));
                dialogDrawDelete.cancel();
            }
        });

        ImageButton btnDraw = dialogDrawDelete.findViewById(R.id.pen_draw);
        // The pen starts selected, which matches the image view starting in draw mode unless
        // setEraseMode(true) is called.
        btnDraw.setSelected(true);
        btnDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturedImageView.setEraseMode(false);
                setSelectedState(v);
                buttonDrawDelete.setImageDrawable(getResources().getDrawable(R.drawable.drawing_tool));
                dialogDrawDelete.cancel();
            }
        });
    }

    /**
     * Marks the clicked view selected and clears the selected flag on every sibling, including
     * siblings that are not ImageButtons, so at most one option in the group stays highlighted.
     */
    private void setSelectedState(View v) {
        ViewGroup viewGroup = (ViewGroup) v.getParent();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View selectedChild = viewGroup.getChildAt(i);
            if (selectedChild == v && selectedChild instanceof ImageButton)
                selectedChild.setSelected(true);
            else
                selectedChild.setSelected(false);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setSelectedColor(View view, int drawColor) {
        capturedImageView.setBrushColor(ContextCompat.getColor(getActivity(), drawColor));
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        ((ImageButton) view).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_background_drawing_color_choice_selected));
        // Setting fresh circle drawables resets every swatch to the resource's default fill.
        // setButtonsChooseColorMenu then paints them again, so picking red gives red the selected
        // ring, the other three plain circles, and each its own colour back.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImageButton && !child.equals(view))
                ((ImageButton) child).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_background_drawing_color_choice));
        }
        setButtonsChooseColorMenu(drawColor);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setSelectedThickness(View view, Float strokeWidth, int drawable) {
        // The boxed Float is unboxed wherever setStrokeWidth needs a primitive, so this method
        // expects a non-null value.
        capturedImageView.setStrokeWidth(strokeWidth);
        ViewGroup viewGroup = (ViewGroup) view.getParent();

        ((ImageButton) view).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_background_drawing_thickness_choice_selected));
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImageButton && !child.equals(view))
                ((ImageButton) child).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_background_drawing_thickness_choice));
        }
        // The drawables set just above come at their resource size, so the dots are resized again;
        // without this all three options would look the same size.
        setButtonSrcSize(dialogThickness.findViewById(R.id.dialog_thickness));
        btnThickness.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));

    }

    /**
     * color is a resource id, and only the toolbar colour button uses it; the four swatches are
     * always repainted with their fixed colours.
     */
    private void setButtonsChooseColorMenu(int color) {

        // Every drawable here is cast to GradientDrawable, so the swatch and toolbar button images
        // must be shape drawables. Each is mutated first: drawables of one resource share their
        // colour until then.
        GradientDrawable gdBlack = (GradientDrawable) btnChooseBlack.getDrawable().mutate();
        gdBlack.setColor(ContextCompat.getColor(getActivity(), R.color.drawColorBlack));

        GradientDrawable gdWhite = (GradientDrawable) btnChooseWhite.getDrawable().mutate();
        gdWhite.setColor(ContextCompat.getColor(getActivity(), R.color.drawColorWhite));

        GradientDrawable gdRed = (GradientDrawable) btnChooseRed.getDrawable().mutate();
        gdRed.setColor(ContextCompat.getColor(getActivity(), R.color.drawColorRed));

        GradientDrawable gdYellow = (GradientDrawable) btnChooseYellow.getDrawable().mutate();
        gdYellow.setColor(ContextCompat.getColor(getActivity(), R.color.drawColorYellow));

        GradientDrawable gdColor = (GradientDrawable) buttonColor.getDrawable().mutate();
        gdColor.setColor(ContextCompat.getColor(getActivity(), color));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also runs after a back press has already called exitFromDrawing, so the exit steps
        // run again when the fragment is destroyed.
        exitFromDrawing();
    }

    /**
     * Reverses onCreate and setFullScreen: the manually added view is removed from the decor root,
     * the player controls come back, and the orientation manager is turned back on.
     */
    private void exitFromDrawing() {
        // Allowing state loss: onDestroy comes after the activity's state was saved.
        dismissAllowingStateLoss();
        ((ViewGroup) getActivity()
                .getWindow()
                .getDecorView()
                .getRootView())
                .removeView(mainView);

        mVideoView.getElvinorControls().showFromDrawing();

        if (mVideoView.getChangeScreenModeListener() != null)
            mVideoView.getChangeScreenModeListener().setOrientationManagerEnabled(true);
    }
}
