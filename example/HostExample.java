import com.google.gson.Gson;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.pathdataservice.PathDataService;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

/**
 * Plays the host program's part: sets the roots given as arguments, starts the service as the host does when its
 * connector starts, prints each message the service publishes as a line of JSON and reads lines from standard input:
 * a line of JSON is a client's message, "addpath DIR..." adds to the search path, "roots DIR..." sets the roots anew.
 */
public class HostExample {
    public static void main(final String[] args) throws Exception {
        setRoots(args);
        final MessageService messageService = MessageServiceFactory.getMessageService();
        messageService.setClient(System.out::println);
        PathDataService.startListening();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            final String[] words = line.trim().split("\\s+");
            if (words[0].startsWith("{")) {
                messageService.receiveFromClient("/matlab/pathDataService", new Gson().fromJson(line, Map.class));
            } else if (words[0].equals("addpath")) {
                for (String folder : Arrays.copyOfRange(words, 1, words.length)) {
                    MatlabPathModel.getInstance().addPath(new FileLocation(folder));
                }
            } else if (words[0].equals("roots")) {
                setRoots(Arrays.copyOfRange(words, 1, words.length));
            }
        }
        Thread.sleep(1000);
    }

    private static void setRoots(final String[] roots) {
        final SettingPath group = new SettingPath(new SettingPath(), new String[]{"matlab", "desktop", "currentfolder"});
        new Setting<String[]>(group, String[].class, "EphemeralRoots").set(roots);
    }
}
