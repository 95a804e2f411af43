package com.alsator.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsator.template.controller.Controller;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.view.BaseView;
import com.alsator.template.view.MainView;
import com.alsator.template.view.controls.CustomView;

/**
 * The single activity of the app. Lifecycle events go to the controller first and then to the root
 * view, which stays null until the posted runnable in loadView has run.
 */
public class MainActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    private Model _model;
    private Database _database;
    private Controller _controller;
    private BaseView _baseView;

    private MainActivityResultListener _resultListener;

    /**
     * Holds the most recently created instance. It is null until the first onCreate, and it is not
     * cleared on destroy.
     */
    private static MainActivity _sharedActivity;

    /**
     * Activity created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared activity is assigned before the Controller is built, because handlers reach
        // the activity through getSharedActivity during construction and initialization.
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Create model
        _model = new Model();

        // Create database
        _database = new Database(this);

        // Save shared activity
        _sharedActivity = this;

        // Create main controller
        _controller = new Controller(_model, _database, this);

        // Load view
        loadView();
    }

    /**
     * Application destroyed.
     */
    @Override
    public void onDestroy() {
        // Dispose controller
        _controller.dispose();

        // Dispose view
        if (_baseView != null) {
            _baseView.dispose();
            // Cleared so that lifecycle callbacks arriving after destroy skip the view through
            // their null checks.
            _baseView = null;
        }

        // Dispose database
        _database.dispose();

        // Called last, after the controller, view and database have been disposed.
        super.onDestroy();
    }

    /**
     * Application started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Notify controller
        _controller.applicationDidStart();

        // Load view
        if (_baseView != null && !_baseView.getIsLoaded())
            _baseView.load();
    }

    /**
     * Application resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Notify controller
        _controller.applicationDidResume();

        // Show view
        if (_baseView != null && !_baseView.getIsVisible())
            _baseView.show();
    }

    /**
     * Application paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Notify controller
        _controller.applicationDidPause();

        // Hide view
        if (_baseView != null && _baseView.getIsVisible())
            _baseView.hide();
    }

    /**
     * Application stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Notify controller
        _controller.applicationDidStop();

        // Unload view
        if (_baseView != null && _baseView.getIsLoaded())
            _baseView.unload();
    }

    /**
     * Load main view.
     */
    private void loadView() {
        // Create a blank view with a handler
        final View view = new View(this);

        // Set content view
        setContentView(view);

        // Add custom view after drawn
        view.post(new Runnable() {
            // Runs once the blank view is attached to the window, so getScreenSize reads a
            // laid-out window rather than zero offsets.
            @Override
            public void run() {
                // Set screen size
                CustomView.setScreenSize(getSharedActivity().getScreenSize());

                // Create root view using a blank view as parent
                _baseView = new MainView(getSharedActivity(), _model);
                // Loaded and shown here because onStart and onResume may already have run while
                // _baseView was still null.
                _baseView.load();
                _baseView.show();

                // Add root view to activity
                getSharedActivity().setContentView(_baseView);
            }
        });
    }

    /**
     * Get current available screen size.
     */
    private CustomView.Size getScreenSize() {
        // Get window
        Rect r = new Rect();
        final Window window = getWindow();

        // Get status bar height
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        // The visible frame starts below the status bar, so its top equals the status bar height.
        final int statusBarHeight = r.top;

        // Get title bar height
        final int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // For example, a content top of 120 with a status bar of 48 gives a title bar of 72.
        final int titleBarHeight = contentViewTop - statusBarHeight;

        // Get display height
        DisplayMetrics metrics = new DisplayMetrics();
        getSharedActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int screenHeight = metrics.heightPixels;
        final int screenWidth = metrics.widthPixels;
        // For example, 1080x1920 metrics with 48 + 72 of bars give a size of 1080x1800.
        return new CustomView.Size(screenWidth, screenHeight - (statusBarHeight + titleBarHeight));
    }

    /**
     * Back button clicked.
     */
    @Override
    public void onBackPressed() {
        // Check if model has top container
        final ContainerBase container = _model.getOpenedContainers().peek();
        // The default back behaviour is used when no container is open, the top container has no
        // back command, or that command cannot execute.
        if (container == null || container.getCommandBack() == null || !container.getCommandBack().canExecute())
            super.onBackPressed();
        else
            container.getCommandBack().execute();
    }

    /**
     * Returns current activity.
     */
    public static MainActivity getSharedActivity()
    {
        return _sharedActivity;
    }

    /**
     * Returns from activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_resultListener != null) {
            // Call result listener
            _resultListener.onActivityResult(requestCode, resultCode, data);
            // The listener is one-shot: any activity result clears it, even if a different request
            // produced it.
            _resultListener = null;
        }
    }

    /**
     * Set activity result listener.
     */
    public void setActivityResultListener(MainActivityResultListener listener) {
        _resultListener = listener;
    }

    /**
     * Request permissions result callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with an empty permissions array are ignored. The listener is not cleared here;
        // BaseHandler clears it itself.
        if (_resultListener != null && permissions != null && permissions.length > 0)
            _resultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // Interface
    // ---------
    public interface MainActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
