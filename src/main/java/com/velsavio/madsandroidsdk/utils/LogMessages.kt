/*
 * Keeps the SDK's fixed log texts in one enum, so callers log by constant rather than by literal
 * string.
 */
package com.velsavio.madsandroidsdk.utils

/**
 * The SDK's log messages; each %s takes one argument of MediationUtils.logFromMessages.
 */
enum class LogMessages(val message: String) {
    /**
     * String.format throws MissingFormatArgumentException when a template gets fewer arguments
     * than it has %s markers; extra arguments are ignored.
     */
    STARTMEDIATION("MAds SDK - Starting Mediation: %s - %s - Version: %s"),
    CREATEAD("MAds SDK - Creating %s Ad - Placement: %s"),
    CREATEADFAILED("MAds SDK - Unable to create %s Ad - %s"),
    GETMEDIATIONNAME("MAds SDK - Mediation Name: %s"),
    ISINITIALIZED("MAds SDK - Mediation Initialized: %s"),
    SETDATAPROTECTIONPOLICY("MAds SDK - Setting Data Protection Policy: %s"),
    SETCHILDRENDATAPROTECTIONPOLICY("MAds SDK - Setting Children Online Privacy Protection: %s"),
    /**
     * Has no %s, so any argument passed with it is dropped by String.format.
     */
    SETLOGGINGDEBUG("MAds SDK - Debug Logs Enabled"),
    SETSEGMENT("MAds SDK - Setting Segment: %s"),
    SETTESTDEVICEID("MAds SDK - Setting Test Device Ids: %s"),
    SETTESTNETWORK("MAds SDK - Setting Test Network: %s"),
    SETUSERID("MAds SDK - Setting User Id: %s"),
    SHOWDEBUGGER("MAds SDK - Showing Mediation Debugger: %s"),
    /**
     * The 10 to 120 second range appears only in this text; nothing in this enum enforces it.
     */
    INVALIDREFRESHTIME("MAds SDK - Invalid Banner Refresh Time, it must be from 10 to 120 seconds - %s")
}
