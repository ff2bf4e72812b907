package iaik.esi.sva.validation;

import iaik.ades.TimeStamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the ValidationReport class to support time stamp tokens.
 */
public class TSTValidationReport extends ValidationReport {

  /**
   * Candidates are tokens still to be checked, and trusted are those that passed. Both lists are
   * never null.
   */
  private List<TimeStamp> candidateTimeStamps;
  private List<TimeStamp> trustedTimeStamps;

  /**
   * Constructor
   *
   * @param name
   * 		Name of the validation object within the context of the TST validation process.
   */
  public TSTValidationReport(String name) {
    super(name);
    trustedTimeStamps = new ArrayList<TimeStamp>();
    candidateTimeStamps = new ArrayList<TimeStamp>();
  }

  /**
   * Adds a time stamp to the list of trusted time stamps. Time stamps were successfully validated.
   *
   * @param trustedTimeStamp
   * 		Time Stamp Token.
   */
  public void addTrustedTimeStamp(TimeStamp trustedTimeStamp) {
    trustedTimeStamps.add(trustedTimeStamp);
  }

  /**
   * Returns a list with trusted time stamps.
   *
   * @return List with trusted time stamps.
   */
  public List<TimeStamp> getTrustedTimeStamps() {
    // Returns the live list. Callers add to it and clear it directly.
    return trustedTimeStamps;
  }

  /**
   * Adds a time stamp to the list of candidate time stamps. Time stamps found inside a signature
   * container.
   *
   * @param candidateTimeStamp
   * 		Time Stamp Token.
   */
  public void addCandidateTimeStamp(TimeStamp candidateTimeStamp) {
    this.candidateTimeStamps.add(candidateTimeStamp);
  }

  /**
   * Adds a list of time stamps to the list of candidate time stamps. Time stamps found inside a
   * signature container.
   *
   * @param candidateTimeStamps
   * 		List with candidate time stamps.
   */
  public void addCandidateTimeStamps(List<TimeStamp> candidateTimeStamps) {
    // All entries are copied into the existing list, so repeated calls accumulate duplicates.
    this.candidateTimeStamps.addAll(candidateTimeStamps);
  }

  /**
   * Returns a list with candidate time stamps. Time stamps found inside a signature container, but
   * not necessarily valid.
   *
   * @return List with candidate time stamps.
   */
  public List<TimeStamp> getCandidateTimeStamps() {
    // Returns the live list. TSTCryptographicVerification clears it after processing.
    return candidateTimeStamps;
  }
}
