/*
 * Declares an empty class with no fields or methods.
 */
package com.obtalin.manager;

public class DebugManager
{
}
