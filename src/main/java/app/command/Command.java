package app.command;

import androidx.annotation.NonNull;

import b1.i_2;

public abstract class Command {

    public final int code;

    public final int priority;

    public Command(int code, int priority) {
        this.code = code;
        this.priority = priority;
    }

    public abstract void accept(@NonNull i_2 visitor);

}
