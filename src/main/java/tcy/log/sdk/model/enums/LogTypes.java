package tcy.log.sdk.model.enums;

/**
 * Kinds of log entries; the app's code uses it only as a type.
 */
public enum LogTypes {
}
