/*
 * Shows a warning when a WebView reports a certificate problem, and passes the user's choice back
 * to the SslErrorHandler. The constructor stores the view, handler and error. showWarningDialog
 * then picks one message for the error and offers three buttons: continue, cancel, or view
 * certificate. Viewing the certificate opens a second dialog built by createCertificateView that
 * lists each flagged problem. Closing that dialog with OK or by cancelling reopens the warning
 * dialog, so the proceed-or-cancel choice is only made from the warning dialog.
 */
package com.qihoo.gaia.browser.foundation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;

import java.util.Date;

/** 
 *  SSL错误页面
 */
public class SslErrorDialog {

	public SslError sslError;
	public SslErrorHandler handler;
	public WebView webView;

	public SslErrorDialog(WebView webView, SslErrorHandler handler, SslError sslError){
		this.sslError = sslError;
		this.handler = handler;
		this.webView = webView;
	}

	public void showWarningDialog() {

		Context context = webView.getContext();
		// Only one message is shown: the first matching flag in the chain below wins. An error
		// carrying both SSL_EXPIRED and SSL_IDMISMATCH shows the mismatch text, and ssl_invalid
		// stays when none of the checked flags is set.
		int error = R.string.ssl_invalid;// use as default error message
        if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
        	// getUrl can return null, so the check guards startsWith. An untrusted certificate on
        	// a page under SearchConfig.baseUrl gets its own message.
        	String url = webView.getUrl();
        	error = url != null && url.startsWith(SearchConfig.baseUrl)
                    ? R.string.haosou_ssl_untrusted : R.string.ssl_untrusted;
        } else if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
        	error = R.string.ssl_mismatch;
        } else if (sslError.hasError(SslError.SSL_EXPIRED)) {
        	error = R.string.ssl_expired;
        } else if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
        	error = R.string.ssl_not_yet_valid;
        } else if (sslError.hasError(SslError.SSL_DATE_INVALID)) {
        	error = R.string.ssl_data_invalid;
        } else if (sslError.hasError(SslError.SSL_MAX_ERROR)) {
        	error = R.string.ssl_max_error;
        }

        String message = context.getResources().getString(error);
        
        CustomDialog.Builder builder = new CustomDialog.Builder(context).setTitle( R.string.security_warning);
        // With cancelling turned off, the buttons below are the way out, and each one either
        // proceeds, cancels or moves to the certificate view.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ssl_continue,new DialogInterface.OnClickListener() {
                    /**
                     * User decides to continue loading the page
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                        dialog.dismiss();
                    }});
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    /**
                     * User decides to cancel loading the page
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
        builder.setNeutralButton(R.string.view_certificate,new DialogInterface.OnClickListener() {
                    /**
                     * User wants to examine certificate
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        // Defers the decision: this dialog is dismissed now and rebuilt by the
                        // certificate dialog's OK or cancel listener.
                        showCertificateDialog(webView, handler, sslError);
                        dialog.dismiss();
                    }
                });
        builder.show();
   }

	@SuppressLint("NewApi")
	void showCertificateDialog(WebView view, final SslErrorHandler handler, SslError error) {
		Context context = view.getContext();
		LayoutInflater inflater;

		// createCertificateView returns null when the error carries no certificate, and then no
		// dialog is built here.
		View certificateView = createCertificateView(context, error.getCertificate());
		if (certificateView != null) {

			inflater = LayoutInflater.from(context);
			LinearLayout placeholder = (LinearLayout) certificateView.findViewById(R.id.placeholder);

			// Unlike the warning dialog, these four checks are independent, so a certificate that
			// is both expired and mismatched gets two warning rows in the placeholder.
			if (error.hasError(SslError.SSL_UNTRUSTED)) {
				// Inflated against the placeholder without attaching, so it takes the
				// placeholder's layout parameters, and then added explicitly.
				LinearLayout warningsView = (LinearLayout) inflater.inflate(R.layout.ssl_warning, placeholder, false);
				placeholder.addView(warningsView);
				TextView warningTextView = (TextView) warningsView.findViewById(R.id.warning);
				warningTextView.setText(R.string.ssl_untrusted);
			}
			if (error.hasError(SslError.SSL_IDMISMATCH)) {
				LinearLayout warningsView = (LinearLayout) inflater.inflate(R.layout.ssl_warning, placeholder, false);
				placeholder.addView(warningsView);
				TextView warningTextView = (TextView) warningsView.findViewById(R.id.warning);
				warningTextView.setText(R.string.ssl_mismatch);
			}
			if (error.hasError(SslError.SSL_EXPIRED)) {
				LinearLayout warningsView = (LinearLayout) inflater.inflate(R.layout.ssl_warning, placeholder, false);
				placeholder.addView(warningsView);
				TextView warningTextView = (TextView) warningsView.findViewById(R.id.warning);
				warningTextView.setText(R.string.ssl_expired);
			}
			if (error.hasError(SslError.SSL_NOTYETVALID)) {
				LinearLayout warningsView = (LinearLayout) inflater.inflate(R.layout.ssl_warning, placeholder, false);
				placeholder.addView(warningsView);
				TextView warningTextView = (TextView) warningsView.findViewById(R.id.warning);
				warningTextView.setText(R.string.ssl_not_yet_valid);
			}

			new AlertDialog.Builder(context).setTitle(R.string.ssl_certificate)
				.setIcon(R.drawable.ic_dialog_browser_certificate_partially_secure).setView(certificateView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Goes back to the warning dialog so the user still has to choose continue
						// or cancel.
						showWarningDialog();
						dialog.dismiss();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling, for example with the back key, takes the same route as OK.
					public void onCancel(DialogInterface dialog) {
						showWarningDialog();
						dialog.dismiss();
					}
				}).show();
		}
	}
	
	/**
     * Create a view with the certificate information.
     * @param certificate The SSL certificate
     */
	@SuppressLint({"NewApi", "NewApi"})
	private View createCertificateView(Context context, SslCertificate certificate) {
        View certificateView = null;

        if (certificate != null) {
            LayoutInflater factory =
                    LayoutInflater.from(context);

            certificateView =
                    factory.inflate(R.layout.ssl_certificate, null);

            // Either distinguished name may be null; its three text fields then keep whatever the
            // ssl_certificate layout defines.
            SslCertificate.DName issuedTo = certificate.getIssuedTo();
            if (issuedTo != null) {
                ((TextView) certificateView.findViewById(R.id.to_common))
                    .setText(issuedTo.getCName());
                ((TextView) certificateView.findViewById(R.id.to_org))
                    .setText(issuedTo.getOName());
                ((TextView) certificateView.findViewById(R.id.to_org_unit))
                    .setText(issuedTo.getUName());
            }

            SslCertificate.DName issuedBy = certificate.getIssuedBy();
            if (issuedBy != null) {
                ((TextView) certificateView.findViewById(R.id.by_common))
                        .setText(issuedBy.getCName());
                ((TextView) certificateView.findViewById(R.id.by_org))
                        .setText(issuedBy.getOName());
                ((TextView) certificateView.findViewById(R.id.by_org_unit))
                        .setText(issuedBy.getUName());
            }

            // Both validity bounds go through formatDate, so a missing date shows as an empty
            // field.
            String issuedOn = formatDate(context, certificate.getValidNotBeforeDate());
            ((TextView) certificateView.findViewById(R.id.issued_on)).setText(issuedOn);

            String expiresOn = formatDate(context, certificate.getValidNotAfterDate());
            ((TextView) certificateView.findViewById(R.id.expires_on)).setText(expiresOn);
        }

        return certificateView;
    }

    /**
     * Format the date based on the locale.
     * @param date The date to format. A null value will return an empty string.
     */
    private String formatDate(Context context, Date date) {
        // Starts empty and is reset to empty if the formatter yields null, so the result can go
        // straight to setText. The pattern is the device's short date format from
        // DateFormat.getDateFormat.
        String formattedDate = "";
        if (date != null) {
            formattedDate = DateFormat.getDateFormat(context).format(date);
            if (formattedDate == null) {
                formattedDate = "";
            }
        }
        return formattedDate;
    }

}
