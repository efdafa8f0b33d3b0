package com.ralvavan.dp.kioskkit;

/**
 * This class is an implementation of {@link Trigger} intended to alter default OrmLite update SQL behaviour, it aims
 * at keeping old values for Source's url and zave parts when an update brings none.
 */
class KeepSourceOldValuesTrigger extends Trigger {

    /** Trigger's name */
    private String _triggerName = "keepSourceValues";

    @Override
    public String getTriggerCreate() {

        String trigger = "";
        trigger += "CREATE TRIGGER " + _triggerName + " ";
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Source ";
        trigger += "    FOR EACH ROW ";
        // Fires only when an update would turn a non-empty url or parts into empty ones.
        trigger += "    WHEN ((IFNULL(OLD.url, '') <> '' AND IFNULL(NEW.url, '') = '') OR (OLD.zave_parts_byte_array IS NOT NULL AND NEW.zave_parts_byte_array IS NULL))";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Source ";
        trigger += "        SET url = CASE WHEN IFNULL(NEW.url, '') = '' THEN OLD.url ELSE NEW.url END, ";
        trigger += "            zave_parts_byte_array = IFNULL(NEW.zave_parts_byte_array, OLD.zave_parts_byte_array) ";
        trigger += "        WHERE internal_id = OLD.internal_id; ";
        trigger += "    END;";

        return trigger.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";";
    }
}
