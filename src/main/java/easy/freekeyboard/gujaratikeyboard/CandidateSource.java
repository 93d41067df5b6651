/*
 * Tags where a suggestion came from: local, offline or online.
 */
package easy.freekeyboard.gujaratikeyboard;

public enum CandidateSource {
    LOCAL, OFFLINE, ONLINE
}
