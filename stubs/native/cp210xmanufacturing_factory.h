/* Factory configuration blobs of the CP210x stand-in (see cp210xmanufacturing.c). */
static const uint8_t FACTORY_BAUD[384] = {0};
static const uint8_t FACTORY_PORT_2103[7] = {0};
static const uint8_t FACTORY_PORT_2104[7] = {0};
static const uint8_t FACTORY_PORT_2105[9] = {0};
static const uint8_t FACTORY_PORT_2108[73] = {0};
