package com.obterex.dreamdetective;

/**
 * Declares no members, so it carries no state or behavior.
 */
public class DataBindingTriggerClass {
    // intentionally empty
}
