package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ActiveAndroid's Column annotation (library not served): maps a Model field to a
 * column of its table. Columns that share a uniqueGroups name form one UNIQUE constraint, resolved
 * by onUniqueConflicts; columns that share an indexGroups name form one index.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean index() default false;

    boolean notNull() default false;

    String[] uniqueGroups() default {};

    ConflictAction onUniqueConflicts() default ConflictAction.ABORT;

    String[] indexGroups() default {};

    /** SQLite's ON CONFLICT resolution of a UNIQUE group. */
    enum ConflictAction {
        ABORT, REPLACE
    }
}
