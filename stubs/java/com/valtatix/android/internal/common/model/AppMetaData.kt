// Stand-in for the wallet-connection SDK's peer metadata model (com.valtatix.android), which no registry
// serves: only the type the Requester and SessionParticipant adapters name.
package com.valtatix.android.internal.common.model

class AppMetaData
