/*
 * Caches the child views of one link row, including an embedded WebView, together with the id of
 * the link the row shows. The constructor finds every view once, prepares the WebView for
 * script-driven pages, and applies the shared typeface to the row's text labels.
 */
package com.norterex.app.ui.adapters.ViewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterex.android.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LinkViewHolder {

	public TextView txvPageTitle;
	public ImageView imvForLink;
	public TextView txvSupplement;
	public TextView txvLinkTitle;
	public TextView txvUserDetails;
	public TextView txvDate;
	public CircleImageView profile_image;
	public ImageButton imbEditLink;
	/**
	 * Copied from the constructor argument and public, so code holding this holder can read it
	 * when handling the row.
	 */
	public long linkId;
	public ImageView imvPrivateOrShare;
	public TextView txvPrivateOrShare;
	public WebView webView; 

	public LinkViewHolder(View convertView, long linkId, Typeface font) {

		txvPageTitle = convertView.findViewById(R.id.txvPageTitle);
		imvForLink = convertView.findViewById(R.id.imvForLink);
		txvSupplement = convertView.findViewById(R.id.txvSupplement);
		webView = convertView.findViewById(R.id.webView); 
		// JavaScript is enabled and a plain WebViewClient is set, so pages and the links followed
		// inside them load in this WebView instead of being handed to another app.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
		txvLinkTitle = convertView.findViewById(R.id.txvLinkTitle);
		txvUserDetails = convertView.findViewById(R.id.txvUserDetails);
		txvDate = convertView.findViewById(R.id.txvDate);
		profile_image = convertView.findViewById(R.id.profile_image);
		imbEditLink = convertView.findViewById(R.id.imbEditLink);
		imvPrivateOrShare = convertView.findViewById(R.id.imvPrivateOrShare);
		txvPrivateOrShare = convertView.findViewById(R.id.txvPrivateOrShare);
		this.linkId = linkId;

		// Set fonts:
		txvPageTitle.setTypeface(font);
		// Image, button and WebView fields take no typeface, and txvPrivateOrShare is also left
		// with its layout typeface.
		txvSupplement.setTypeface(font);
		txvLinkTitle.setTypeface(font);
		txvUserDetails.setTypeface(font);
		txvDate.setTypeface(font);
		
	}
	private class IJavascriptHandler
    {
        IJavascriptHandler()
        {

        }

        @JavascriptInterface
        public void sendData(String operation, String json)
        {
        }
    }

}
