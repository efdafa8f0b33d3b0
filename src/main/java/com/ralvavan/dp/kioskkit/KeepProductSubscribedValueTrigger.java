package com.ralvavan.dp.kioskkit;

/**
 * This class is an implementation of {@link Trigger} intended to alter default OrmLite update SQL behaviour, it aims
 * at keeping old value for Product's subscribed flag.
 */
class KeepProductSubscribedValueTrigger extends Trigger {

    /** Trigger's name */
    private String _triggerName = "keepSubscribedValue";

    @Override
    public String getTriggerCreate() {

        String trigger = "";
        trigger += "CREATE TRIGGER " + _triggerName + " ";
        trigger += "    AFTER UPDATE ";
        trigger += "    ON Product ";
        trigger += "    FOR EACH ROW ";
        // Fires only when an update would clear the subscribed flag.
        trigger += "    WHEN (OLD.isSubscribed = 1 AND NEW.isSubscribed = 0)";
        trigger += "    BEGIN ";
        trigger += "        UPDATE Product ";
        trigger += "        SET isSubscribed = 1 ";
        trigger += "        WHERE id = OLD.id; ";
        trigger += "    END;";

        return trigger.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";";
    }
}
