package com.oplus.melody.model.repository.briromex;

public class HearingEnhancementRepositoryClientImpl {
}
