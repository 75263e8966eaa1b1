package tcy.log.sdk.model.enums;

/**
 * Status of a stage log; the app's code uses it only as a type.
 */
public enum StageStatus {
}
