/*
 * Callback for database operations, receiving caller metadata and a result.
 */
package com.syrelio.smart_field.database;

public interface TaskDatabaseOperationListener {

    public void onDatabaseOperationCompleted(Object metadata, Object result);
}
