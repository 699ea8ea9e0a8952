/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.Error), written for this
 * project: fetch2 is not served by any registry. Why a download failed. Constants in the library's
 * order (DownloadActivity.getErrorMessage switches on the ordinal). Only some are produced by this
 * stand-in; the rest keep the order.
 */
package com.tonyodev.fetch2;

/**
 * The constants carry no numeric value, unlike fetch2, where each has getValue() and
 * Error.valueOf(int) maps a number back.
 */
public enum Error {
    UNKNOWN,
    NONE,
    FILE_NOT_CREATED,
    CONNECTION_TIMED_OUT,
    UNKNOWN_HOST,
    HTTP_NOT_FOUND,
    WRITE_PERMISSION_DENIED,
    NO_STORAGE_SPACE,
    NO_NETWORK_CONNECTION,
    EMPTY_RESPONSE_FROM_SERVER,
    REQUEST_ALREADY_EXIST,
    DOWNLOAD_NOT_FOUND,
    FETCH_DATABASE_ERROR,
    REQUEST_WITH_ID_ALREADY_EXIST,
    REQUEST_WITH_FILE_PATH_ALREADY_EXIST,
    REQUEST_NOT_SUCCESSFUL,
    UNKNOWN_IO_ERROR,
    FILE_NOT_FOUND,
    FETCH_FILE_SERVER_URL_INVALID,
    INVALID_CONTENT_HASH,
    FAILED_TO_UPDATE_REQUEST,
    FAILED_TO_ADD_COMPLETED_DOWNLOAD,
    FETCH_FILE_SERVER_INVALID_RESPONSE,
    REQUEST_DOES_NOT_EXIST,
    ENQUEUE_NOT_SUCCESSFUL,
    COMPLETED_NOT_ADDED_SUCCESSFULLY,
    ENQUEUED_REQUESTS_ARE_NOT_DISTINCT,
    FAILED_TO_RENAME_INCOMPLETE_DOWNLOAD_FILE,
    FAILED_TO_RENAME_FILE,
    FILE_ALLOCATION_FAILED,
    HTTP_CONNECTION_NOT_ALLOWED
}
