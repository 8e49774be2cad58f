package epic.mychart.android.library.api.patient;

/**
 * A patient of the signed-in user, as the public library calls hand it out.
 */
public interface IWPPatient {
}
