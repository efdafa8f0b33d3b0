package com.ralvavan.dp.kioskkit;

/**
 * This class is an implementation of {@link Trigger} intended to alter default OrmLite update SQL behaviour, it aims
 * at keeping old values for Issue's read flag and read date.
 */
class KeepOldReadValuesTrigger extends Trigger {

    /** Trigger's name */
    private String _triggerName = "keepReadValues";

    @Override
    public String getTriggerCreate() {

        String trigger = "";
        trigger += "CREATE TRIGGER " + _triggerName + " ";
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Issue ";
        trigger += "    FOR EACH ROW ";
        // Fires only when an update would clear a read flag or a read date.
        trigger += "    WHEN ((OLD.read = 1 AND NEW.read = 0) OR (OLD.readDate IS NOT NULL AND NEW.readDate IS NULL))";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Issue ";
        trigger += "        SET read = MAX(OLD.read, NEW.read), readDate = IFNULL(NEW.readDate, OLD.readDate) ";
        trigger += "        WHERE id = OLD.id; ";
        trigger += "    END;";

        return trigger.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";";
    }
}
