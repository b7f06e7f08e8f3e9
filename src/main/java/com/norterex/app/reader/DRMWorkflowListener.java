/*
 * Declares named integer codes for DRM workflow steps. Each is a distinct power of two, so no two
 * codes share a bit.
 */
package com.norterex.app.reader;

/**
 * Holds constants only; an implementing class can use them as plain names.
 */
public interface DRMWorkflowListener {
    public static final int DW_ACTIVATE = 16;
    public static final int DW_ADD_SIGN_IN = 4;
    public static final int DW_AUTH_SIGN_IN = 2;
    public static final int DW_DOWNLOAD = 512;
    public static final int DW_ENABLE_CONTENT = 64;
    public static final int DW_FULFILL = 32;
    public static final int DW_GET_CREDENTIAL_LIST = 2048;
    public static final int DW_JOIN_ACCOUNTS = 1024;
    public static final int DW_LOAN_RETURN = 128;
    public static final int DW_NOTIFY = 4096;
    public static final int DW_SIGN_IN = 1;
    public static final int DW_UPDATE_LOANS = 256;
}
