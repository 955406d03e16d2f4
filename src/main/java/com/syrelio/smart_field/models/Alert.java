/*
 * Declares an abstract alert whose start and stop calls each return a boolean.
 */
package com.syrelio.smart_field.models;

abstract public class Alert {
    abstract public boolean startAlert();
    abstract public boolean stopAlert();
}
