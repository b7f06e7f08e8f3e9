package com.norterex.app.reader;

import android.content.Context;
import android.os.Handler;

import com.norterex.app.model.TocItem;
import com.norterex.app.reader.nativereader.KsPdfViewCtrl;
import com.norterex.app.reader.nativereader.OpenBookParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the book readers. The lifecycle hooks do nothing here, and a book without an outline
 * has an empty TOC.
 */
public abstract class Reader implements IReader {

    @Override
    public void init(Context context) {
    }

    @Override
    public void openReader(KsPdfViewCtrl pdfViewCtrl, Handler textSearchHandler, OpenBookParams params) {
    }

    @Override
    public List<TocItem> getToc() {
        return new ArrayList<>();
    }

    @Override
    public void destroyReader() {
    }
}
