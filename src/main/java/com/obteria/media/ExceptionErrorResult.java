/*
 * Fixed result codes and messages of errors raised on the Java side. Codes 4200 to 4205 cover
 * start-up, version checks and bad arguments, 4210 to 4213 cover output protection, and 4220 to
 * 4225 cover downloads, which leaves gaps between the groups.
 */
package com.obteria.media;

/**
 * Result codes and messages of the errors that the SDK's Java side raises itself.
 */
enum ExceptionErrorResult {
    /**
     * Codes must stay distinct, because callers tell errors apart by the number alone.
     */
    APPLICATION_MANAGER_INIT_FAILED(4200, "Application manager initialization failed"),
    AGENT_INIT_FAILED(4201, "Agent initialization failed"),
    VERSION_NOT_MATCHED(4202, "Native library version does not match the SDK version"),
    VERSION_STRING_NOT_FOUND(4203, "Version string not found"),
    INVALID_URL(4204, "Invalid URL"),
    INVALID_PROPERTY_TYPE(4205, "Invalid property type"),
    /**
     * Output protection group: the player could not enable protection, or it lacks an activity, a
     * display manager or a restriction.
     */
    OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED(4210, "Output protection could not be enabled"),
    OPL_DISPLAY_ERROR_FOR_NO_ACTIVITY_BE_ASSOCIATED(4211, "No activity is associated with the player"),
    OPL_DISPLAY_ERROR_FOR_DISPLAYMANAGER_NOT_EXIST(4212, "No display manager"),
    OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION(4213, "No output restriction"),
    /**
     * Download group: empty or full queue, duplicate content, an existing file, a missing
     * directory or low memory.
     */
    DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_SIZE_IS_ZERO(4220, "Download queue size is zero"),
    DOWNLOAD_ERROR_FOR_CONTENT_ALREADY_IN_DOWNLOAD_QUEUE(4221, "Content already in the download queue"),
    CWS_RESULT_DOWNLOAD_FILE_EXISTS(4222, "Downloaded file exists"),
    DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_MAX_SIZE_REACHED(4223, "Download queue is full"),
    DOWNLOAD_ERROR_FOR_DOWNLOADING_BASE_DIRECTORY_NOT_EXIST(4224, "Download directory does not exist"),
    DOWNLOAD_ERROR_FOR_LOW_RAM_MEMORY(4225, "Not enough memory to download");

    private final int resultCode;
    private final String message;

    ExceptionErrorResult(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    /**
     * Meant to be passed with getMessage to ActiveCloakException(int, String), so the exception
     * carries both.
     */
    int getResultCode() {
        return resultCode;
    }

    String getMessage() {
        return message;
    }
}
