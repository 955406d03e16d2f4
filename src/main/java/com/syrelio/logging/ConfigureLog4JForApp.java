/*
 * Declares an empty class with no fields or methods.
 */
package com.syrelio.logging;

public class ConfigureLog4JForApp {

}
