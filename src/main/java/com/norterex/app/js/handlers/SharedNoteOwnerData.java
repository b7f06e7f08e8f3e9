/*
 * Passes a shared note owner's photo and full name to the NoteViewer screen as message 1000, and
 * parses the payload only when a NoteViewer handler is registered.
 */
package com.norterex.app.js.handlers;

import android.os.Bundle;
import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.NoteViewer;
import com.norterex.app.utils.KsLog;

public class SharedNoteOwnerData extends RequestHandlerBase {

	@Override
	public void processRequest() {
		KsLog.d(TAG, "processRequest");
		Handler dialogActivityHandler = NorterexApplication.getHandlerForClass(NoteViewer.class.getName());
		if(null != dialogActivityHandler) {
			
			SharedNoteOwnerDataParam params = sGson.fromJson(mParamsStr, SharedNoteOwnerDataParam.class);

			Bundle bundle = new Bundle();
			bundle.putString("NoteViewer.msg.avatar", params.photo);
			// First and last name are joined with one space; a missing part is concatenated as the
			// text "null".
			bundle.putString("NoteViewer.msg.name", params.firstName + " " + params.lastName);
			dialogActivityHandler.sendMessage(
					dialogActivityHandler.obtainMessage(1000, bundle));
		}
	}

	private static class SharedNoteOwnerDataParam extends JsMethodParam {
		private String photo;
		private String firstName;
		private String lastName;
	}

}
