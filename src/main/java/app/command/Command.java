/*
 * Abstract unit of work carrying an integer code and priority; each subclass supplies accept to
 * act on a SupportSQLiteDatabase.
 */
package app.command;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class Command {

    public final int code;

    public final int priority;

    public Command(int code, int priority) {
        this.code = code;
        this.priority = priority;
    }

    public abstract void accept(@NonNull SupportSQLiteDatabase visitor);

}
