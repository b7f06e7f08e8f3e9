/*
 * An immutable bundle of the settings used to open a book: file name, reading direction, password,
 * starting page, theme, license id and the page chosen from the main menu. All values are set once
 * in the constructor.
 */
package com.norterex.app.reader.nativereader;

public class OpenBookParams {

    private String fileName;
    private boolean isRtl;
    private String password;
    private int initialPage;
    private int currentTheme;
    private int licenseId;
    private int currentPageNumberFromMainMenu;

    public OpenBookParams(
            String fileName,
            boolean isRtl,
            String password,
            int initialPage,
            int currentTheme,
            int licenseId,
            int currentPageNumberFromMainMenu) {
        this.fileName = fileName;
        this.isRtl = isRtl;
        this.password = password;
        this.initialPage = initialPage;
        this.currentTheme = currentTheme;
        this.licenseId = licenseId;
        this.currentPageNumberFromMainMenu = currentPageNumberFromMainMenu;
    }

    /**
     * Most getters are package-private, but isRtl and getPassword are public.
     */
    String getFileName() {
        return fileName;
    }
    public boolean isRtl() {
        return isRtl;
    }
    public String getPassword() {
        return password;
    }
    int getInitialPage() {
        return initialPage;
    }
    int getCurrentTheme() {
        return currentTheme;
    }
    int getLicenseId() {
        return licenseId;
    }
    int getCurrentPageNumberFromMainMenu() { return currentPageNumberFromMainMenu; }
}
