package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESTimeStamps;

import java.util.Set;

/**
 * The time-stamps of a PAdES signature: those of its CAdES signature and the
 * document time-stamps of the PDF.
 */
public interface PAdESTimeStamps
    extends CAdESTimeStamps {

    /**
     * Return the document time-stamps of the PDF.
     *
     * @return the <code>Set</code> of document time-stamps, each wrapping a
     *   <code>DocumentTimestamp</code>
     */
    Set<TimeStamp> getDocumentTimeStamps();

    /**
     * Return the content time-stamps of the signature.
     *
     * @return the <code>Set</code> of content time-stamps
     */
    @Override
    Set<TimeStamp> getContentTimeStamps();
}
