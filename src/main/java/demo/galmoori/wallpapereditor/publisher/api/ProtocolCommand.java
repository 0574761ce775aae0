/*
 * Names the server commands that ProtocolHandlerFactory maps to handlers.
 */
package demo.galmoori.wallpapereditor.publisher.api;

public enum ProtocolCommand { 
	UploadToDefaultInfra, 
	UploadToPhotoInfra, 
	ModifyToDefaultInfra, 
	DownloadFromDefaultInfra, 
	GetConfig, 
	GenerateUuid, 
	GetDataFromUuid
}
