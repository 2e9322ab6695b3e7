// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

/** Verbindung zum Datenverteiler. */
public interface ClientDavInterface {

	DataModel getDataModel();

	void subscribeReceiver(ClientReceiverInterface empfaenger, SystemObject objekt, DataDescription dd,
			ReceiveOptions optionen, ReceiverRole rolle);

	void unsubscribeReceiver(ClientReceiverInterface empfaenger, SystemObject objekt, DataDescription dd);

	void subscribeSender(ClientSenderInterface sender, SystemObject objekt, DataDescription dd, SenderRole rolle)
			throws OneSubscriptionPerSendData;

	void unsubscribeSender(ClientSenderInterface sender, SystemObject objekt, DataDescription dd);

	void sendData(ResultData datensatz) throws DataNotSubscribedException, SendSubscriptionNotConfirmed;

	ResultData getData(SystemObject objekt, DataDescription dd, long wartezeit);

	Data createData(AttributeGroup atg);

	long getTime();

	void sleepUntil(long zeit);

	SystemObject getLocalApplicationObject();
}
