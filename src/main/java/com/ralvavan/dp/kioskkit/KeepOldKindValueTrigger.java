package com.ralvavan.dp.kioskkit;

/**
 * This class is an implementation of {@link Trigger} intended to alter default OrmLite update SQL behaviour, it aims
 * at keeping old value for Issue's kind.
 */
class KeepOldKindValueTrigger extends Trigger {

    /** Trigger's name */
    private String _triggerName = "keepKindValue";

    /**
     * Builds the SQL that creates the trigger; the text is collapsed to single spaces before it is
     * returned.
     */
    @Override
    public String getTriggerCreate() {

        String trigger = "";
        trigger += "CREATE TRIGGER " + _triggerName + " ";
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Issue ";
        trigger += "    FOR EACH ROW ";
        // Fires only when an update would turn a non-null kind into null; any non-null new kind is
        // stored as given.
        trigger += "    WHEN (OLD.kind IS NOT NULL AND NEW.kind IS NULL)";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Issue ";
        trigger += "        SET kind = OLD.kind ";
        trigger += "        WHERE id = OLD.id; ";
        trigger += "    END;";

        // Collapses every run of spaces, so "keepKindValue     AFTER UPDATE" becomes
        // "keepKindValue AFTER UPDATE".
        return trigger.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";";
    }
}
