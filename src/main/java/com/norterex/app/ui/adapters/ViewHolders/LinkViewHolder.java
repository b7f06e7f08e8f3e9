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
	public long linkId;
	public ImageView imvPrivateOrShare;
	public TextView txvPrivateOrShare;
	public WebView webView; 

	public LinkViewHolder(View convertView, long linkId, Typeface font) {

		txvPageTitle = (TextView)convertView.findViewById(R.id.txvPageTitle);
		imvForLink = (ImageView)convertView.findViewById(R.id.imvForLink);
		txvSupplement = (TextView)convertView.findViewById(R.id.txvSupplement);
		webView = (WebView) convertView.findViewById(R.id.webView); 
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
		txvLinkTitle = (TextView)convertView.findViewById(R.id.txvLinkTitle);
		txvUserDetails = (TextView)convertView.findViewById(R.id.txvUserDetails);
		txvDate = (TextView)convertView.findViewById(R.id.txvDate);
		profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);
		imbEditLink = (ImageButton)convertView.findViewById(R.id.imbEditLink);
		imvPrivateOrShare = (ImageView)convertView.findViewById(R.id.imvPrivateOrShare);
		txvPrivateOrShare = (TextView)convertView.findViewById(R.id.txvPrivateOrShare);
		this.linkId = linkId;

		// Set fonts:
		txvPageTitle.setTypeface(font);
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
