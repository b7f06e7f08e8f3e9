package com.norterex.app.reader.popup;

/**
 * The five color buttons of the mark (highlight) popup.
 */
public interface MarkDlgInterface {

    void handleButton_1();

    void handleButton_2();

    void handleButton_3();

    void handleButton_4();

    void handleButton_5();
}
