%dw 2.0
import * from com::mulesoft::connectivity::datacloud::Metadata

// A data cloud connector with one connection and one object, as the connector loader reads it.
type ExampleConnection = {
    baseUri: String,
    apiKey: String
}

type ExampleRecord = {
    id: String,
    name?: String
}

var connector: DataCloudConnectorElement = {
    name: "Example",
    label: "Example connector",
    vendor: "Garletia",
    version: "1.0.0",
    ingressDescription: "Reads example records",
    releaseLevel: "BETA",
    features: ["INGRESS", "OBJECTBASED"],
    connection: {
        provider: (params: ExampleConnection) -> { baseUri: params.baseUri, headers: { "x-api-key": params.apiKey } }
    },
    objects: {
        records: {
            name: "records",
            type: "STRUCTURED_DATA",
            resolvedBy: { executor: (input: {}, connection) -> [] as Array<ExampleRecord> }
        }
    }
}
