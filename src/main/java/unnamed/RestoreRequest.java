/*
 * Holds one entry of the server's backup list as plain strings, set field by field and not
 * validated.
 */
package unnamed;

/**
 * One backup of the app data on the server, as its backup list names it: RecordAdapter shows it,
 * and RestoreDataTask asks for it back by id and the checksums of its two parts.
 */
public final class RestoreRequest {
    public String id;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String date;
    /** the backup's initiator: "manual" or "service" */
    public String type;
    /** the number of card files in the backup */
    public String logsCount;
    /** the device that made it, "Manufacturer [model, product]" */
    public String device;
    /**
     * Stored as text, as the list gives it, not as a number.
     */
    public String apiLevel;
    /**
     * md5Database and md5Configuration are sent back unchanged when the backup is requested.
     */
    public String md5Database;
    public String md5Configuration;
}
