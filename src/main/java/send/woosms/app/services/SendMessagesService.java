package send.woosms.app.services;

/**
 * volatile, so a stop written on one thread is seen by reads on another.
 */
public class SendMessagesService {
    // Set when the user asks the sending to stop.
    public static volatile boolean stopRequested;
}
