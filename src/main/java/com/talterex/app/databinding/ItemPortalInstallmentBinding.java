/*
 * Wraps one installment card layout, a MaterialCardView holding four TextViews, in typed
 * references. Both inflate overloads build the tree from R.layout.item_portal_installment and end
 * in bind. bind looks up the four ids in order, fails fast on the first one absent, and casts the
 * root to MaterialCardView.
 */
package com.talterex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.talterex.app.R;

public final class ItemPortalInstallmentBinding implements ViewBinding {
    private final MaterialCardView rootView;

    public final TextView installmentDue;
    public final TextView installmentPaymentMeta;
    public final TextView installmentStatus;
    public final TextView installmentTitle;

    private ItemPortalInstallmentBinding(
            MaterialCardView rootView,
            TextView installmentDue,
            TextView installmentPaymentMeta,
            TextView installmentStatus,
            TextView installmentTitle) {
        this.rootView = rootView;
        this.installmentDue = installmentDue;
        this.installmentPaymentMeta = installmentPaymentMeta;
        this.installmentStatus = installmentStatus;
        this.installmentTitle = installmentTitle;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    public static ItemPortalInstallmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemPortalInstallmentBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and then adding the view by hand means bind always receives
        // the card itself, not the parent that inflating with attach true would return. A true
        // flag needs a non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.item_portal_installment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup reuses id, so the exception text names exactly the view that was not found, for
     * example the resource name of installmentPaymentMeta when only that one is absent. Later
     * lookups are then never attempted.
     */
    public static ItemPortalInstallmentBinding bind(View rootView) {
        int id = R.id.installmentDue;
        TextView installmentDue = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (installmentDue == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.installmentPaymentMeta;
        TextView installmentPaymentMeta = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (installmentPaymentMeta == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.installmentStatus;
        TextView installmentStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (installmentStatus == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.installmentTitle;
        TextView installmentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (installmentTitle == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The root cast throws ClassCastException if bind is handed a view that is not a
        // MaterialCardView, even when all four text views were found.
        return new ItemPortalInstallmentBinding(
                (MaterialCardView) rootView,
                installmentDue,
                installmentPaymentMeta,
                installmentStatus,
                installmentTitle);
    }
}
