/*
 * Envelope whose JSON "body" holds a list of commands and whose "success" holds a flag; toString
 * embeds each command through BaseCommand.toString, so the commands appear as sorted JSON.
 */
package app.command2;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseMessage {

    @Expose
    @SerializedName("body")
    public List<BaseCommand> commands;

    @Expose
    @SerializedName("success")
    public boolean success;

    public List<BaseCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<BaseCommand> commandsList) {
        this.commands = commandsList;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ResponseMessage(success=" + isSuccess() +
                ", commandsList=" + getCommands() +
                ")";
    }

}
