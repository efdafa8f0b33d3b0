package com.ralvavan.dp.kioskkit;

/**
 * An SQL trigger altering the default OrmLite update behaviour; {@link SuperDao} runs its drop and
 * create statements.
 */
public abstract class Trigger {

    /**
     * @return the CREATE TRIGGER statement
     */
    public abstract String getTriggerCreate();

    /**
     * @return the DROP TRIGGER IF EXISTS statement
     */
    public abstract String getTriggerDrop();
}
