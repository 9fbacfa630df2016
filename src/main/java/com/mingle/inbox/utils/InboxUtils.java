/*
 * Static helpers for the inbox: decoding a message from JSON, testing read status, ordering and
 * searching conversation and message lists, making random tokens, converting between "m:ss" text
 * and seconds, and showing an OK dialog. The conversation sort relies on
 * DateUtils.parseTimestampMillis, so timestamps it cannot parse count as time 0. Lists are sorted
 * in place, and searches walk them linearly and return the first match.
 */
package com.mingle.inbox.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mingle.inbox.InboxStyles;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class InboxUtils {

    public static InboxMessage parseMessage(String rawJson){
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(rawJson, InboxMessage.class);
    }

    public static boolean isUnread(InboxConversation conversation){
        if(conversation != null && conversation.getStatus() != null){
            // The match is exact and case-sensitive; a null conversation or null status counts as
            // read.
            return conversation.getStatus().equals("unread");
        }else{
            return false;
        }
    }

    public static void sortConversations(ArrayList<InboxConversation> conversations){
        Collections.sort(conversations, new Comparator<InboxConversation>() {
            @Override
            public int compare(InboxConversation conversation1, InboxConversation conversation2) {
                return compareByDate(conversation1, conversation2);
            }

            public int compareByDate(InboxConversation conversation1, InboxConversation conversation2) {
                // Newest first: the later last-message time sorts earlier, and conversations with
                // unparseable timestamps, read as 0, end up last. Each comparison parses both
                // timestamps twice.
                return (DateUtils.parseTimestampMillis(conversation2.getLastMessageCreatedAt()) < DateUtils.parseTimestampMillis(conversation1.getLastMessageCreatedAt()))?
                        -1:((DateUtils.parseTimestampMillis(conversation2.getLastMessageCreatedAt()) == DateUtils.parseTimestampMillis(conversation1.getLastMessageCreatedAt()))? 0 : 1);

            }
        });
    }

    public static void sortMessages(ArrayList<InboxMessage> messages){
        Collections.sort(messages, new Comparator<InboxMessage>() {
            @Override
            public int compare(InboxMessage message1, InboxMessage message2) {
                return compareByTime(message1, message2);
            }

            public int compareByTime(InboxMessage message1, InboxMessage message2) {
                // Ascending by id, so messages with higher ids come later.
                return (message1.getId() > message2.getId())? 1 : ((message1.getId() == message2.getId()) ? 0 : -1);

            }
        });
    }

    public static InboxConversation findConversationById(int conversationId, ArrayList<InboxConversation> conversations){

        for(InboxConversation conversation : conversations){
            if(conversation.getId() == conversationId){
                // The first conversation with a matching id wins; null means none matched.
                return conversation;
            }
        }

        return null;
    }

    public static InboxConversation findConversationByUserId(int userId, ArrayList<InboxConversation> conversations){

        for(InboxConversation conversation : conversations){
            // Each conversation's user list must be non-null; the first conversation that lists
            // the user is returned.
            for(InboxBasicUser user : conversation.getUsers()){
                if(user.getInboxUserId() == userId){
                    return conversation;
                }
            }

        }

        return null;
    }

    public static String generateRandomString() {
        String strSource = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
        // Twenty characters, each drawn independently from the 62 letters and digits above.
        int strLength = 20;
        Random random = new Random();
        StringBuilder strRandom = new StringBuilder();

        for (int i = 0; i < strLength; i++) {
            int ind = random.nextInt(strSource.length());
            char chr = strSource.charAt(ind);
            strRandom.append(chr);
        }
        return strRandom.toString();
    }


    public static long parseDuration(String duration){
        if(duration == null){
            return 0;
        }
        // Expects "minutes:seconds": "3:07" gives 3*60 + 7 = 187. Text without a colon makes
        // indexOf return -1 and substring throw, and non-numeric parts make parseInt throw.
        String minutesString = duration.substring(0, duration.indexOf(":"));
        String secondsString = duration.substring(duration.indexOf(":")+1);

        return Integer.parseInt(minutesString)*60 + Integer.parseInt(secondsString);
    }

    public static String formatDuration(long durationSeconds){
        // Inverse of parseDuration: 187 becomes "3:07", with seconds padded to two digits.
        return String.valueOf(durationSeconds/60) + ":" + String.format("%02d", durationSeconds%60);
    }

    public static String formatShortDuration(long durationMs){
        // Shows whole seconds and tenths: 2345 ms gives "2:3".
        return String.valueOf(durationMs/1000) + ":" + String.format("%01d", (durationMs%1000)/100);
    }

    public static void showAlert(Context context, int message) {
        // The resource text becomes the title; showAlertDialog skips the empty message.
        showAlertDialog(context, context.getString(message), "");
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // A dialog needs a live Activity, so any other context, or a finishing Activity, shows
        // nothing.
        if (context instanceof Activity && context != null && !((Activity)context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, InboxStyles.AppCompatAlertDialogStyle);

            if(message != null && message.length() > 0) {
                builder.setMessage(message);
            }
            builder.setTitle(title);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
        }
    }
}
