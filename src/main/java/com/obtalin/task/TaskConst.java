/*
 * Empty class with no members, declared in the task package.
 */
package com.obtalin.task;

public class TaskConst {
}
