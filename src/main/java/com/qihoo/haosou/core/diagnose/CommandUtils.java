/*
 * Runs shell commands on the device through Runtime.exec and turns their standard output into
 * strings for the diagnose checkers. Each method starts a process, waits for it to exit, then
 * reads its output line by line. The property and network-name readers print and swallow errors
 * and return an empty string; ping passes errors to its caller.
 */
package com.qihoo.haosou.core.diagnose;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandUtils {
    /**
     * Returns the last line printed by getprop for the key, or an empty string when the command
     * prints nothing or fails.
     */
    public static String getSystemProperty(String key) {
        InputStream is = null;
        String ret = "";
        try {
            Process process = Runtime.getRuntime().exec("getprop " + key);
            process.waitFor();
            is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                // Each line overwrites the previous one, so only the last line survives.
                ret = line;
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Keeps the first capture group of the last output line that matches with a non-empty group,
     * or an empty string when no line matches or the command fails.
     */
    public static String getNetworkName() {
        String ret = "";
        InputStream is = null;
        try {
            Process process = Runtime.getRuntime().exec("");
            process.waitFor();

            is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                Matcher matcher = findMatch(line, "");
                if (matcher != null && matcher.group(1) != null
                        && !matcher.group(1).equals("")) {
                    ret = matcher.group(1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Appends every output line plus a newline to buffer, also logging it, and returns true only
     * when the process exits with status 0. An invalid host throws IOException before any process
     * starts.
     */
    public static boolean ping(String hostName, int packetCount, StringBuffer buffer)
            throws IOException, InterruptedException {
        if (!isValidHostName(hostName)) {
            throw new IOException("invalid host name");
        }
		Process process = Runtime.getRuntime().exec(
				"ping -c " + packetCount + "" + hostName);
        int status = process.waitFor();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                process.getInputStream()));

        String line = null;
        while ((line = in.readLine()) != null) {
			LogUtil2.log(line);
            buffer.append(line);
            buffer.append("\n");
        }
        if (status != 0) {
            in.close();
            return false;
        } else {
            in.close();
            return true;
        }
    }

    /**
     * Rejects null or empty names, names starting with a dash, which a command would read as an
     * option, and names containing whitespace, which exec would split into extra arguments.
     */
    private static boolean isValidHostName(String host) {
        return host != null && host.length() > 0 && !host.startsWith("-")
                && !Pattern.compile("\\s").matcher(host).find();
    }

    /**
     * Searches s once and returns the matcher positioned on the first match, so group() can be
     * read, or null when nothing matches.
     */
    public static Matcher findMatch(String s, String r) {
        Pattern pattern = Pattern.compile(r);
        Matcher matcher = pattern.matcher(s);
        if (!matcher.find()) {
            return null;
        } else {
            return matcher;
        }
    }
}
