package easy.freekeyboard.gujaratikeyboard;

/**
 * A suggested word and where it came from.
 */
public class Candidate {
    public String text;
    public CandidateSource source;

    public Candidate(String text, CandidateSource source) {
        this.text = text;
        this.source = source;
    }
}
