/*
 * Keeps one template view per container on the model's stack of opened containers, in the same
 * order as that stack. Stack push and pop events schedule a short delayed update. That update
 * finds the first index where templates and containers stop matching, moves the templates from
 * there on into a removed list, and creates templates for the new containers. It then either runs
 * an ordered show or hide of the old and new top templates, or simply reconciles their states.
 * Each pass ends in updateTemplatesVisibility, which disposes removed templates and leaves at most
 * the top template visible and loaded.
 */
package com.alsator.template.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ObservableStack;
import com.alsator.template.view.selectors.ContainerTemplateSelector;
import com.alsator.template.view.templates.ContainerBaseTemplate;

import java.util.ArrayList;

public class ContainersView extends BaseView implements ObservableStack.IObservableStackListener<ContainerBase> {
    /* Members */
    private ArrayList<ContainerBaseTemplate> _templates;
    /**
     * Templates that have been taken off the stack and are waiting to be hidden, detached,
     * unloaded and disposed by updateTemplatesVisibility.
     */
    private ArrayList<ContainerBaseTemplate> _templatesRemoved;
    /**
     * The pending delayed update, or null when none is scheduled.
     */
    private Handler _timerUpdateTemplates;

    /* Lifecycle */
    public ContainersView(Context context, Model model) {
        super(context, model);
        _templates = new ArrayList<>();
        _templatesRemoved = new ArrayList<>();
    }

    /* Helpers */
    private void updateTemplatesAfterStackUpdate() {
        // Any update already scheduled is cancelled, so several pushes or pops that come in quick
        // succession lead to a single diff.
        if (_timerUpdateTemplates != null) {
            _timerUpdateTemplates.removeCallbacksAndMessages(null);
            _timerUpdateTemplates = null;
        }

        // While this view is hidden there is nothing to show, so the update runs at once and
        // getIsVisible() makes it unanimated.
        if (!getIsVisible()) {
            timerUpdateTemplatesElapsed();
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        _timerUpdateTemplates = new Handler();
        _timerUpdateTemplates.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is cleared before the update runs, so it correctly reports that
                // nothing is pending.
                _timerUpdateTemplates = null;
                timerUpdateTemplatesElapsed();
            }
        }, 10);
    }

    private void timerUpdateTemplatesElapsed() {
        // Visibility is read again when the update runs, so a view hidden during the 10 ms delay
        // updates without animation.
        updateTemplates(getIsVisible());
    }

    private void updateTemplates(boolean animated) {
        // Remove the unopened templates
        int indexUnmatchedTemplate = _model.getOpenedContainers().size();
        int indexUnmatchedOpenedContainer = _templates.size();
        for (int index = 0; index < _model.getOpenedContainers().size(); index++) {
            ContainerBase container = _model.getOpenedContainers().get(index);
            if (_templates.size() > index && _templates.get(index).getContainer() == container) {
                continue;
            }

            indexUnmatchedTemplate = index;
            break;
        }
        for (int index = 0; index < _templates.size(); index++) {
            ContainerBaseTemplate template = _templates.get(index);
            if (_model.getOpenedContainers().size() > index && _model.getOpenedContainers().get(index) == template.getContainer()) {
                continue;
            }

            indexUnmatchedOpenedContainer = index;
            break;
        }

        // The branch runs only when one of the two lists has an entry past the shared,
        // identity-matched prefix.
        if (indexUnmatchedTemplate < _model.getOpenedContainers().size() || indexUnmatchedOpenedContainer < _templates.size()) {

            // Captured before trimming. On a push this is the old top template, which gets hidden.
            // On a pop it is the popped template itself.
            ContainerBaseTemplate templateRemoved = null;
            if (_templates.size() > 0) {
                templateRemoved = _templates.get(_templates.size() - 1);
            }

            // The same index is removed again and again because the list shifts left each time.
            // Everything from the first mismatch onward is dropped, even entries that would match
            // again further on.
            while (_templates.size() > indexUnmatchedOpenedContainer) {
                ContainerBaseTemplate template = _templates.get(indexUnmatchedOpenedContainer);
                _templates.remove(template);
                _templatesRemoved.add(template);
            }

            // Load new templates
            if (indexUnmatchedTemplate < _model.getOpenedContainers().size()) {
                for (int index = indexUnmatchedTemplate; index < _model.getOpenedContainers().size(); index++) {
                    ContainerBase containerAdded = _model.getOpenedContainers().get(index);
                    ContainerBaseTemplate template = ContainerTemplateSelector.selectTemplateForContainer(containerAdded, getContext());
                    _templates.add(template);
                    addView(template);
                    // New templates fill this view's bounds but start GONE. Only the top one is
                    // revealed later, by showTemplate or by the visibility pass.
                    template.setFrame(getBounds());
                    template.setVisibility(GONE);
                }

                if (animated) {
                    // Only the new top template is shown. Templates pushed below it in the same
                    // burst stay GONE and are unloaded by the visibility pass that
                    // completeShowAnimation ends with.
                    showTemplate(_templates.get(_templates.size() - 1), templateRemoved);
                } else {
                    // Pop case: with containers [A] and templates [A,B], B was moved to the
                    // removed list and no template is created, so B is hidden and A is shown.
                    updateTemplatesVisibility();
                }
            } else if (_templatesRemoved.size() > 0) {
                // Browse back
                if (animated) {
                    // With the last container popped, no template is left to show.
                    hideTemplate(templateRemoved, _templates.size() > 0 ? _templates.get(_templates.size() - 1) : null);
                } else {
                    updateTemplatesVisibility();
                }
            }
        } else {
            // Stack and templates already match, so only the loaded and visible states are
            // reconciled.
            updateTemplatesVisibility();
        }
    }

    private void updateTemplatesVisibility() {
        // Removed
        while (_templatesRemoved.size() > 0) {
            ContainerBaseTemplate template = _templatesRemoved.get(0);
            if (template.getIsVisible()) {
                template.hide();
            }

            template.removeFromSuperview();

            if (template.getIsLoaded()) {
                template.unload();
            }

            template.dispose();

            _templatesRemoved.remove(template);
        }

        // Opened
        for (int index = 0; index < _templates.size(); index++) {
            ContainerBaseTemplate template = _templates.get(index);
            // Every template except the top is hidden. The top one is also hidden while this view
            // itself is not visible.
            if (template.getIsVisible() && (!getIsVisible() || index < _templates.size() - 1)) {
                template.hide();
            }

            // Every template is set GONE first, and the top one is made VISIBLE again just below,
            // so at most one template remains displayed.
            if (template.getVisibility() != View.GONE) {
                template.setVisibility(View.GONE);
            }

            // Templates below the top are unloaded, and every template is unloaded while
            // getIsLoaded() is false for this view.
            if (template.getIsLoaded() && (!getIsLoaded() || index < _templates.size() - 1)) {
                template.unload();
            }

            if (index == _templates.size() - 1) {
                if (getIsLoaded() && !template.getIsLoaded()) {
                    template.load();
                }

                if (template.getVisibility() == View.GONE) {
                    template.setVisibility(View.VISIBLE);
                }

                if (getIsVisible() && !template.getIsVisible()) {
                    template.show();
                }
            }
        }
    }

    /**
     * Runs synchronously: the new template is made visible, the old one hidden, the new one
     * loaded, and the rest is handed to completeShowAnimation.
     */
    private void showTemplate(final ContainerBaseTemplate templateShown, final ContainerBaseTemplate templateHidden) {
        if (templateShown.getVisibility() != VISIBLE) {
            templateShown.setVisibility(VISIBLE);
        }
        if (templateHidden != null && templateHidden.getIsVisible()) {
            templateHidden.hide();
        }

        if (!templateShown.getIsLoaded()) {
            templateShown.load();
        }

        completeShowAnimation(templateShown, templateHidden);
    }

    private void completeShowAnimation(ContainerBaseTemplate templateShown, ContainerBaseTemplate templateHidden) {
        // Finish or continue with next template
        if (templateHidden != null && templateHidden.getIsLoaded()) {
            templateHidden.unload();
        }
        if (!templateShown.getIsVisible()) {
            templateShown.show();
        }

        updateTemplatesVisibility();
    }

    /**
     * templateShown is null when the last container was popped, so only the hide and unload steps
     * apply then.
     */
    private void hideTemplate(final ContainerBaseTemplate templateHidden, final ContainerBaseTemplate templateShown) {
        if (templateHidden.getIsVisible()) {
            templateHidden.hide();
        }

        if (templateShown != null) {
            if (templateShown.getVisibility() != VISIBLE) {
                templateShown.setVisibility(VISIBLE);
            }

            if (!templateShown.getIsLoaded()) {
                templateShown.load();
            }
        }

        completeHideAnimation(templateShown, templateHidden);
    }

    private void completeHideAnimation(ContainerBaseTemplate templateShown, ContainerBaseTemplate templateHidden) {
        // Finish or continue with next template
        if (templateHidden.getIsLoaded()) {
            templateHidden.unload();
        }
        if (templateShown != null && !templateShown.getIsVisible()) {
            templateShown.show();
        }

        updateTemplatesVisibility();
    }

    /* ICustomView */
    public void load() {
        // The listener is registered before an unanimated sync, so templates exist for the current
        // stack before the first show.
        super.load();
        _model.getOpenedContainers().addListener(this);
        updateTemplates(false);
    }

    public void show() {
        super.show();
        // The pass shows the top template only if getIsVisible() is true for this view.
        updateTemplatesVisibility();
    }

    public void hide() {
        super.hide();
        updateTemplatesVisibility();
    }

    public void unload() {
        super.unload();
        // The listener is removed first, so later stack changes schedule nothing. The pass that
        // follows unloads every loaded template whenever getIsLoaded() is false.
        _model.getOpenedContainers().removeListener(this);
        updateTemplatesVisibility();
    }

    /* ObservableStack.IObservableStackListener */
    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase container) {
        // The listener's arguments are ignored: both push and pop recompute the difference from
        // the whole stack.
        updateTemplatesAfterStackUpdate();
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase container) {
        updateTemplatesAfterStackUpdate();
    }
}
