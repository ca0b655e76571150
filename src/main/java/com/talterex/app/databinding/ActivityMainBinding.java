/*
 * Connects the main screen layout to typed references for its 30 child views under a ScrollView
 * root. Either inflate overload builds the tree from R.layout.activity_main and passes it to bind.
 * bind resolves every id one after another, throws on the first one absent, and only then calls
 * the private constructor, so a binding object exists only when every view was found. Callers then
 * read the public final fields directly instead of searching the tree again.
 */
package com.talterex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterex.app.R;

/**
 * Implements ViewBinding so code written against that interface can reach the root through
 * getRoot; the covariant ScrollView return spares callers a cast.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, unlike the child fields, which are public.
     */
    private final ScrollView rootView;

    /**
     * Each child field is set once in the constructor, called from bind, and never reassigned, so
     * it keeps pointing at the view found at bind time for the life of this object.
     */
    public final Button activateButton;

    /**
     * activationGroup, dashboardGroup and formGroup are typed as LinearLayout, so bind fails with
     * ClassCastException if the layout gives those ids another container type.
     */
    public final LinearLayout activationGroup;

    public final TextView adminStatusText;

    public final Button callShopButton;

    /**
     * Typed as EditText rather than TextView, so callers get the editable text without a cast.
     */
    public final EditText codeInput;

    /**
     * Typed as CheckBox, giving callers the checked state directly.
     */
    public final CheckBox consentCheckBox;

    public final TextView customerNameText;

    public final TextView dashboardError;

    public final LinearLayout dashboardGroup;

    /**
     * Held as ProgressBar so callers reach its progress methods without a cast; a different view
     * type under this id fails the cast in bind.
     */
    public final ProgressBar dashboardLoading;

    public final TextView deviceModelText;

    public final TextView downPaymentText;

    public final Button enableAdminButton;

    public final TextView errorText;

    public final TextView firebaseWarning;

    public final LinearLayout formGroup;

    /**
     * Held as LinearLayout, so callers can add or remove child views under it through the
     * ViewGroup methods.
     */
    public final LinearLayout installmentsContainer;

    public final Button languageBnButton;

    public final Button languageEnButton;

    public final TextView managementStatusText;

    public final TextView nextInstallmentText;

    public final TextView paidAmountText;

    public final TextView planStatusText;

    public final Button refreshDashboardButton;

    public final TextView releaseStatusText;

    public final TextView remainingAmountText;

    public final TextView shopContactText;

    public final TextView shopNameText;

    public final TextView totalPriceText;

    public final Button whatsappShopButton;

    /**
     * Private, so the only way to get an instance is through bind, which checks every argument for
     * null first. The parameter order must match the argument list at the end of bind: many
     * arguments share a type, and a swap would still compile.
     */
    private ActivityMainBinding(
            ScrollView rootView,
            Button activateButton,
            LinearLayout activationGroup,
            TextView adminStatusText,
            Button callShopButton,
            EditText codeInput,
            CheckBox consentCheckBox,
            TextView customerNameText,
            TextView dashboardError,
            LinearLayout dashboardGroup,
            ProgressBar dashboardLoading,
            TextView deviceModelText,
            TextView downPaymentText,
            Button enableAdminButton,
            TextView errorText,
            TextView firebaseWarning,
            LinearLayout formGroup,
            LinearLayout installmentsContainer,
            Button languageBnButton,
            Button languageEnButton,
            TextView managementStatusText,
            TextView nextInstallmentText,
            TextView paidAmountText,
            TextView planStatusText,
            Button refreshDashboardButton,
            TextView releaseStatusText,
            TextView remainingAmountText,
            TextView shopContactText,
            TextView shopNameText,
            TextView totalPriceText,
            Button whatsappShopButton) {
        // Plain field assignment with no copies or checks; bind has already rejected nulls, so
        // every field is non-null once construction returns.
        this.rootView = rootView;
        this.activateButton = activateButton;
        this.activationGroup = activationGroup;
        this.adminStatusText = adminStatusText;
        this.callShopButton = callShopButton;
        this.codeInput = codeInput;
        this.consentCheckBox = consentCheckBox;
        this.customerNameText = customerNameText;
        this.dashboardError = dashboardError;
        this.dashboardGroup = dashboardGroup;
        this.dashboardLoading = dashboardLoading;
        this.deviceModelText = deviceModelText;
        this.downPaymentText = downPaymentText;
        this.enableAdminButton = enableAdminButton;
        this.errorText = errorText;
        this.firebaseWarning = firebaseWarning;
        this.formGroup = formGroup;
        this.installmentsContainer = installmentsContainer;
        this.languageBnButton = languageBnButton;
        this.languageEnButton = languageEnButton;
        this.managementStatusText = managementStatusText;
        this.nextInstallmentText = nextInstallmentText;
        this.paidAmountText = paidAmountText;
        this.planStatusText = planStatusText;
        this.refreshDashboardButton = refreshDashboardButton;
        this.releaseStatusText = releaseStatusText;
        this.remainingAmountText = remainingAmountText;
        this.shopContactText = shopContactText;
        this.shopNameText = shopNameText;
        this.totalPriceText = totalPriceText;
        this.whatsappShopButton = whatsappShopButton;
    }

    /**
     * Returns the ScrollView that bind received, the top of the inflated tree and the view to
     * display or add to a parent.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and nothing is
     * attached.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // The parent is given even with attach false, so LayoutInflater can create layout params
        // for the root that fit that parent. Attaching by hand afterward keeps root pointing at
        // the ScrollView, because inflating with attach true returns the parent instead.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required id among the views under rootView, in alphabetical order of the id
     * names. The first lookup that returns null throws with that id's resource name, so a layout
     * missing several views reports only the first. The root itself must be a ScrollView or the
     * final cast throws ClassCastException.
     */
    public static ActivityMainBinding bind(View rootView) {
        // id is reassigned before each lookup so every error message resolves the name of the view
        // currently being sought.
        int id = R.id.activateButton;
        // The cast happens before the null check, which works because casting null succeeds. A
        // view of the wrong type under this id throws ClassCastException instead of the
        // missing-view exception.
        Button activateButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (activateButton == null) {
            // getResourceName turns the numeric id into its full resource name, for example
            // com.talterex.app:id/activateButton, so the message is readable.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.activationGroup;
        // Group views are found like leaf views; the lookup searches down through the children of
        // rootView, so nesting depth inside the ScrollView does not matter.
        LinearLayout activationGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (activationGroup == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.adminStatusText;
        TextView adminStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (adminStatusText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.callShopButton;
        Button callShopButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (callShopButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.codeInput;
        // codeInput must be an EditText or subclass in the layout; a plain TextView with this id
        // is found by the lookup but fails this cast.
        EditText codeInput = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (codeInput == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.consentCheckBox;
        // The same cast rule holds for CheckBox: any other widget type here ends bind with
        // ClassCastException.
        CheckBox consentCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (consentCheckBox == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.customerNameText;
        TextView customerNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (customerNameText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.dashboardError;
        TextView dashboardError = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (dashboardError == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.dashboardGroup;
        // dashboardGroup, like the other LinearLayout groups, must be a LinearLayout or subclass;
        // a FrameLayout or other container under this id fails the cast.
        LinearLayout dashboardGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (dashboardGroup == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.dashboardLoading;
        ProgressBar dashboardLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (dashboardLoading == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.deviceModelText;
        TextView deviceModelText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (deviceModelText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.downPaymentText;
        TextView downPaymentText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (downPaymentText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.enableAdminButton;
        Button enableAdminButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (enableAdminButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.errorText;
        TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (errorText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.firebaseWarning;
        TextView firebaseWarning = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (firebaseWarning == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.formGroup;
        LinearLayout formGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (formGroup == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.installmentsContainer;
        // installmentsContainer is resolved like the rest; nothing here checks or clears its
        // children, so it holds whatever the layout declared inside it.
        LinearLayout installmentsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (installmentsContainer == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.languageBnButton;
        Button languageBnButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (languageBnButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.languageEnButton;
        Button languageEnButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (languageEnButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.managementStatusText;
        TextView managementStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (managementStatusText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.nextInstallmentText;
        TextView nextInstallmentText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (nextInstallmentText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.paidAmountText;
        TextView paidAmountText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (paidAmountText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.planStatusText;
        TextView planStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (planStatusText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.refreshDashboardButton;
        Button refreshDashboardButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (refreshDashboardButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.releaseStatusText;
        TextView releaseStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (releaseStatusText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.remainingAmountText;
        TextView remainingAmountText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (remainingAmountText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.shopContactText;
        // bind checks only presence and type, never content, so a view whose text is empty is
        // accepted here as anywhere else.
        TextView shopContactText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (shopContactText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.shopNameText;
        TextView shopNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (shopNameText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        id = R.id.totalPriceText;
        TextView totalPriceText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (totalPriceText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        // whatsappShopButton is the last required view. Only after it is found is any binding
        // object created, so a failure at any earlier step leaves nothing half-built.
        id = R.id.whatsappShopButton;
        Button whatsappShopButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (whatsappShopButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + missingId);
        }

        // Arguments follow the constructor's parameter order exactly. The root cast to ScrollView
        // is the last check, so a wrong root type is reported only after all children were found.
        return new ActivityMainBinding(
                (ScrollView) rootView,
                activateButton,
                activationGroup,
                adminStatusText,
                callShopButton,
                codeInput,
                consentCheckBox,
                customerNameText,
                dashboardError,
                dashboardGroup,
                dashboardLoading,
                deviceModelText,
                downPaymentText,
                enableAdminButton,
                errorText,
                firebaseWarning,
                formGroup,
                installmentsContainer,
                languageBnButton,
                languageEnButton,
                managementStatusText,
                nextInstallmentText,
                paidAmountText,
                planStatusText,
                refreshDashboardButton,
                releaseStatusText,
                remainingAmountText,
                shopContactText,
                shopNameText,
                totalPriceText,
                whatsappShopButton);
    }
}
